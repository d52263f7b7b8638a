/*
 * Keeps one shared Currency object per code in a static registry, filled at class load from every
 * JRE currency with its default fraction digits plus CNH with two. Lookups either fail for unknown
 * codes or register them on the fly with two fraction digits. Deserialization swaps each read copy
 * back to the registered object by code.
 */
package de.garvovio.util;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Lightweight currency value, initialized from the JRE currencies plus CNH
 */
@SuppressWarnings("serial")
public class Currency implements Serializable {
  /**
	 * UID version
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A later addCurrency call for the same code replaces the entry stored here.
	 */
	private static final Map<String,Currency> INSTANCES = new HashMap<>();
  private static final Set<Currency> INTERNAL_CURRENCIES = new HashSet<>();
  /**
   * The unmodifiable set is a live view over INTERNAL_CURRENCIES, so codes added later by
   * getOrCreateInstance also show up in it.
   */
  private static final Set<Currency> PUBLIC_CURRENCIES;

  static {
    for (java.util.Currency cur : java.util.Currency.getAvailableCurrencies() ) {
      addCurrency(cur.getCurrencyCode(), cur.getDefaultFractionDigits());
    }
    // CNH is added explicitly
    addCurrency("CNH",2);
    PUBLIC_CURRENCIES = Collections.unmodifiableSet(INTERNAL_CURRENCIES);
  }

  public static Set<Currency> getAvailableCurrencies() {
    return PUBLIC_CURRENCIES;
  }

  /**
   * A null code yields null, and an unregistered code throws IllegalArgumentException; this method
   * never creates an entry.
   */
  public static Currency getInstance(String code) {
    if (code == null) return null;

    Currency ret = INSTANCES.get(code);
    if (ret != null) return ret;

    throw new IllegalArgumentException(code);
  }

  /**
   * An unknown code such as "XYZ" becomes a new instance with two fraction digits, which later
   * lookups then return.
   */
  public static Currency getOrCreateInstance(String code) {
    Currency ret = INSTANCES.get(code);
    if (ret != null) return ret;

    return addCurrency(code, 2);
  }

  private static Currency addCurrency(String code, int defaultFractionDigits) {
    // The code must be three characters long once trimmed.
    if (code.trim().length() != 3) throw new IllegalArgumentException(code);
    Currency cur = new Currency(code, defaultFractionDigits);
    Currency oldInstance = INSTANCES.put(code, cur);
    // Currency does not override equals, so the replaced object must be removed by identity to
    // keep one set entry per code.
    if (oldInstance != null) {
      INTERNAL_CURRENCIES.remove(oldInstance);
    }
    INTERNAL_CURRENCIES.add(cur);
    return cur;
  }

  private final String currencyCode;

  /**
   * This field is not serialized; readResolve supplies the registered object, which carries the
   * digits.
   */
  private final transient int defaultFractionDigits;

  private Currency(String code, int defaultFractionDigits) {
    this.currencyCode = code;
    this.defaultFractionDigits = defaultFractionDigits;
  }

  @Override
  public String toString() { return currencyCode; }

  public String getCurrencyCode() { return currencyCode; }
  public int getDefaultFractionDigits() {
    return defaultFractionDigits;
  }

  /**
   * Returning the registry object lets deserialized values compare by identity and regain their
   * fraction digits.
   */
  @SuppressWarnings("static-method")
  private Object readResolve() {
    return getOrCreateInstance(currencyCode);
  }
}
