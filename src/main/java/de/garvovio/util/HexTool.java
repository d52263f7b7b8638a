/*
 * Static helpers that convert between byte arrays and uppercase hexadecimal text, plus trimming,
 * hashing and range comparison of byte arrays. fromHex reads pairs of digits in either case
 * through charValue. The toHex overloads all end in the four-argument form, which looks up each
 * nibble in the shared digit table.
 */
package de.garvovio.util;

import java.io.IOException;
import java.io.OutputStream;

public class HexTool {
  private HexTool() { }

  /**
   * Maps one hex digit in either case to 0..15, so 'b' and 'B' both give 11; any other character
   * throws.
   */
  public static int charValue(char c) {
    if (c >= '0' && c <= '9')
      return c - '0';
    if (c >= 'a' && c <= 'f')
      return c - 'a' + 10;
    if (c >= 'A' && c <= 'F')
      return c - 'A' + 10;
    throw new IllegalArgumentException("Not a number '" + c + "'");
  }

  public static byte[] fromHex(String text) {
    if ( text == null )
      throw new IllegalArgumentException("Hex string must not be null!");

    if ( text.length() % 2 != 0 )
      throw new IllegalArgumentException("Odd number of hex digits");

    // Each pair of characters becomes one byte, high nibble first: "7F" gives 0x7F, and an empty
    // string gives an empty array.
    byte[] ret = new byte[text.length() / 2];
    for (int i=0; i<ret.length; i++) {
      ret[i] = (byte)(( charValue(text.charAt(i*2)) << 4) | charValue(text.charAt(i*2+1)));
    }
    return ret;
  }


  private static final char[] DIGITS = new char[] {'0','1','2','3','4','5','6','7','8', '9', 'A','B','C','D','E','F'};

  public static String toHex(byte[] data, int start, int len, boolean spaces) {
    if ( data == null)
      return "null";
    // Clamps len to the array end: for a 4-byte array, start 2 and len 10, len becomes 2.
    if (start + len > data.length)
      len = data.length - start;

    StringBuilder s;
    // With spaces no separator follows the last byte, hence len*3-1; Math.max covers len 0.
    if (spaces)
    	s = new StringBuilder(Math.max(len * 3 - 1, 0));
    else
    	s = new StringBuilder(len * 2);

    for (int i=0; i<len; i++) {
      // Masking turns a negative byte into 0..255, so (byte)-1 prints "FF" instead of indexing out
      // of range.
      int b = data[start + i] & 0xff;

      s.append(DIGITS[b >> 4]);
      s.append(DIGITS[b & 0xF]);

      // Separators go only between bytes, so {1,2} gives "01 02".
      if (spaces && i < len -1)
    	  s.append(' ');
    }
    return s.toString();
  }

  public static String toHex(byte[] data, int start, int len) {
	  return toHex(data, start, len, false);
  }

  public static String toHex(byte[] data, boolean spaces) {
    if ( data == null)
      return "null";
    return toHex(data, 0, data.length, spaces);
  }

  public static String toHex(byte[] data) {
    if ( data == null)
      return "null";
    return toHex(data, 0, data.length);
  }

  /**
   * Writes two ASCII digits per byte with no separators, and leaves the stream open and unflushed.
   */
  public static void printHex(byte[] data,OutputStream out) throws IOException {
    for (int i=0; i<data.length; i++) {
      int b = data[i] & 0xff;

      out.write(DIGITS[b >> 4]);
      out.write(DIGITS[b & 0xF]);
    }
  }

  /**
   * Only leading zero bytes are removed; with none, the same array is returned, and all-zero input
   * gives an empty array.
   */
  public static byte[] stripZeros(byte[] data) {
    int offset = 0;
    while (offset < data.length && data[offset] == 0)
      offset++;
    if (offset == 0)
      return data;

    byte[] ret = new byte[data.length - offset];
    System.arraycopy(data, offset, ret, 0, ret.length);
    return ret;
  }

  public static int hashCode(byte[] data) {
    int ret = 0;
    // Runs from the last byte to the first, shifting left by 8 and then adding the index and the
    // signed byte. For {1,2}, i=1 gives 3 and i=0 gives 768+0+1=769.
    for (int i=data.length; --i>=0; ) {
      ret = (ret << 8) + i + data[i];
    }
    return ret;
  }

  /**
   * Compares len bytes from the two offsets; a len of zero or less returns true.
   */
  public static boolean equals(byte[] one, int oneOffset, byte[] two, int twoOffset, int len) {
    int oneEnd = len + oneOffset;
    while (oneOffset < oneEnd)
      if (one[oneOffset++] != two[twoOffset++])
        return false;
    return true;
  }
}
