package de.garvovio.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A Comfortable Properties collection which knows whether it has been saved, and can store/restore data in a type safe way
 */
@SuppressWarnings("serial")
public class ChangeAwareProperties extends Properties {
  /** The unique serial Version UID */
  public static final long serialVersionUID = 1L;

  /**
   * Set by any mutation that alters a value. Cleared only by load and by a successful store.
   */
  protected boolean changed = false;

  @Override
  public void load(InputStream inStream) throws IOException {
    super.load(inStream);
    // Cleared after super.load, because each loaded entry passes through put and would otherwise
    // mark the collection changed.
    changed = false;
  }

  @Override
  public Object setProperty(String key, String value) {
    Object ret = super.setProperty(key, value);

    // Setting a key to the value it already has does not mark a change.
    changed |= ! value .equals(ret);
    return ret;
  }

  @Override
  public synchronized Object put(Object key, Object value) {
    Object ret = super.put(key, value);
    changed |= (value == null) ? (ret != null) : ! value.equals(ret);
    return ret;
  }

  @Override
  public synchronized Object remove(Object key) {
    Object ret = super.remove(key);
    // Removing an absent key does not mark a change.
    changed |= ret != null;
    return ret;
  }

  /**
   * Writes nothing if unchanged. The flag is cleared only after super.store returns, so a failed
   * write leaves it set. Errors on close are ignored.
   */
  public final void store(File file, String comment)	throws IOException {
    if (! changed)
      return;
    FileOutputStream out = new FileOutputStream(file);
    try {
      super.store(out, comment);
      changed = false;
    } finally {
      try {
        out.close();
      } catch (IOException ex) {
      }
    }
  }

  /**
   * Returns an integer property
   * @param key
   * @return property value
   * @throws NumberFormatException if property not defined or value is not a number
   */
  public int getInt(String key) {
    return Integer.parseInt(getProperty(key));
  }

  public int getInt(String key, int defaultValue) {
    String val = getProperty(key);
    if (val == null)
      return defaultValue;

    return Integer.parseInt(val);
  }

  public void setInt(String key, int value) {
    setProperty(key, Integer.toString(value));
  }

  public boolean getBoolean(String key) {
    return Boolean.parseBoolean(getProperty(key));
  }

  public boolean getBoolean(String key,boolean defaultValue) {
    String txt = getProperty(key);
    if (txt == null)
      return defaultValue;
    return Boolean.parseBoolean(txt);
  }

  public void setBoolean(String key,boolean value) {
    setProperty(key, Boolean.toString(value));
  }

  public boolean isChanged() { return changed;  }
}
