package de.garvovio.util;

import de.garvovio.validation.RegularExpressions;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This is a class of String utility methods.
 * 
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * Method returns true, if aElm (String) is contained in field[]
     * 
     * @param aElm Searched element as a String
     * @param field The array to search in
     */
    public static boolean isContainedInArray(String aElm, String[] field) {
        boolean contained = false;
        int i;

        if (field != null) {
            for (i = 0; i < field.length; i++) {
                // A null aElm matches a null element of the array.
                if (((field[i] != null) && field[i].equals(aElm)) || ((field[i] == null) && (aElm == null))) {
                    contained = true;
                    break;
                }
            }
        }
        return contained;
    }
    /**
     * Get an element from an array on position i (i>-1).
     */
    public static String getElement(String[] a, int i) {
        // Returns null when i is past the end of the array.
        if (a != null && a.length >= i + 1) {
            return a[i];
        } else {
            return null;
        }
    }

    /**
     * Returns true if the string contains ONLY characters specified in allowed. If string is null the method returns true.
     * 
     * @param string the String to check
     * @param allowed the allowed characters
     * @return
     */
    public static boolean containsOnly(String string, char[] allowed) {
        if (allowed == null) {
            throw new IllegalArgumentException("allowed is null");
        }
        // An empty string is also accepted, because the loop below finds no character to reject.
        if (string == null) {
            return true;
        }
        Set<Character> allowedCharactersAsSet = new HashSet<Character>(allowed.length);
        for (int i = 0; i < allowed.length; i++) {
            allowedCharactersAsSet.add(allowed[i]);
        }
        for (int i = 0; i < string.length(); i++) {
            if (!allowedCharactersAsSet.contains(string.charAt(i))) {
                return false;
            }
        }
        return true;
    }
    
	public static String asString(Object[] obj){
		if(obj==null){
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		// Joins with ", " and adds no brackets, so an empty array gives "" and a null array gives
		// "null".
		for (int i = 0; i < obj.length - 1; i++) {
			sb.append(obj[i] == null ? "null" : obj[i].toString());
			sb.append(", ");
		}
		if (obj.length > 0) {
			sb.append(obj[obj.length - 1] == null ? "null" : obj[obj.length - 1].toString());
		}
		return sb.toString();
	}
    
	public static String[] formatSwiftArray(String lines[], int maxLines, int maxCharactersPerLine) {
        if (lines != null && lines.length != 0) {
	    	List<String> cleanArray = new ArrayList<String>();
	        for (String line : lines) {
	        	// Null and empty lines are removed first, so addSpaceWhenLineStartsWithMinus never
	        	// sees a null element. A null or empty input array is returned as it is.
	        	if (line != null && !line.isEmpty()) {
	        		cleanArray.add(line);
	        	}
	        }
        	lines = cleanArray.toArray(new String[]{});
        	lines = addSpaceWhenLineStartsWithMinus(lines, maxLines, maxCharactersPerLine);
        }
		return lines;
	}
    
    /**
     * If a line starts with a -, a space is added at the beginning. Lines longer than maxCharactersPerLine
     * are cut and the rest is carried over to the next line.
     * @param lines
     * @param maxLines
     * @param maxCharactersPerLine
     * @return
     */
    public static String[] addSpaceWhenLineStartsWithMinus(String[] lines, int maxLines, int maxCharactersPerLine) {
    	if (lines != null && lines.length != 0) {
	        List<String> linesValid = new ArrayList<String>();
	        String lineOverflow = null;
	        for (int i = 0; i < lines.length; i++) {
	        	// Text cut off the previous line is put in front of this line before the minus
	        	// check and the length check. A carried part therefore counts against the width of
	        	// the next line.
	        	String currentLine = (lineOverflow == null ?  lines[i] : lineOverflow + lines[i]);
	        	if (currentLine.startsWith("-")) {
        			// The space is added before the length check, so it counts toward
        			// maxCharactersPerLine.
        			currentLine = " " + currentLine;
	        	}
        		if (currentLine.length() > maxCharactersPerLine) {
        			linesValid.add(currentLine.substring(0, maxCharactersPerLine));
        			lineOverflow = currentLine.substring(maxCharactersPerLine);
        		} else {
		            linesValid.add(currentLine);
        			lineOverflow = null;
        		}
	        }
        	// Only the leftover tail after the last input line is limited by maxLines, and
        	// whatever remains after maxLines is dropped. Lines made in the loop above are not
        	// counted against maxLines.
        	while (lineOverflow != null && linesValid.size() < maxLines) {
	        	if (lineOverflow.startsWith("-")) {
        			lineOverflow = " " + lineOverflow;
        		}
		        if (lineOverflow.length() > maxCharactersPerLine) {
		        	linesValid.add(lineOverflow.substring(0, maxCharactersPerLine));
		        	lineOverflow = lineOverflow.substring(maxCharactersPerLine);
		        } else {
		        	linesValid.add(lineOverflow);
		        	lineOverflow = null;
		        }
	        }
	        lines = linesValid.toArray(new String[] {});
    	}
    	return lines;
    }
    
    /**
     * Returns a String array, built from a String.
     * @param myString
     * @param pos
     * @return
     */
    public static String[] getStringArrayFromString(String myString, int pos) {
        String[] sReturn = null;
        int i;
        int j;
        int pc = 0;

        if ((myString == null) || (pos <= 0)) {
            return (null);
        }
        else if (myString.isEmpty()) {
            sReturn = new String[1];
            sReturn[0] = "";
            return (sReturn);
        }

        // number of fields
        pc = (myString.length() - 1) / pos + 1;

        sReturn = new String[pc];

        // get the fields
        i = 0;
        j = 0;
        while (i < (pc - 1)) {
            sReturn[i] = myString.substring(j, j + pos);
            j = j + pos;
            i++;
        }
        sReturn[i] = myString.substring(j);

        return (sReturn);
    }

    /**
     * Returns a String array, built from a String. The array contains substrings of a given width or tokens; a token is
     * defined as a substring between two CR LF. The last Token of a substring might be shorter.
     * @param myString
     * @param pos
     * @return
     */
    public static String[] getStringArrayFromStringWithCRLF(String myString, int pos) {
        String[] sReturn = null;

        if ((myString == null) || (pos <= 0)) {
            return (null);
        }
        else if (myString.isEmpty()) {
            sReturn = new String[1];
            sReturn[0] = "";
            return (sReturn);
        }
        
        List<String> list = new ArrayList<String>();
        // CR and LF each act as a delimiter, and empty tokens are skipped. Blank lines therefore
        // vanish, and input made only of line breaks gives an empty array rather than [""].
        StringTokenizer tokens = new StringTokenizer(myString, "\r" + "\n");
        while (tokens.hasMoreTokens()) {
        	Collections.addAll(list, getStringArrayFromString(tokens.nextToken(), pos));
        }
        sReturn = new String[list.size()];
        return list.toArray(sReturn);
    }

    
    /**
     * Returns a String array, built from a String.
     * @param myString input String
     * @param token delimiter
     * @return The string will be split into tokens - each will be a member of the String array.
     */
    public static String[] getStringArrayFromString(String myString, String token) {
    	if (myString == null) return null;
    	if (myString.isEmpty()) {
            return new String[] {""};
    	}
    	if (token == null || token.isEmpty()) {
            return new String[] { myString };
    	}
    	
        List<String> list = new ArrayList<String>();
        // The token is a set of single delimiter characters, not a sequence. Runs of delimiters
        // give no empty elements, so "a,,b" split on "," gives [a, b].
        StringTokenizer tokens = new StringTokenizer(myString, token);
        while (tokens.hasMoreTokens()) {
            list.add(tokens.nextToken());
        }
        String[] sReturn = new String[list.size()];
        return list.toArray(sReturn);
    }
    

    /**
     * From a comma separated String a array of ints will be built!
     * @param myString
     * @return
     */
    public static int[] getIntArrayFromString(String myString) {
    	if (myString == null || myString.isEmpty()) {
    		return null;
    	}
        int[] iReturn = null;
        
        List<String> list = new ArrayList<String>();
        // Empty fields are skipped, so "1,,2" gives [1, 2]. Tokens are not trimmed, and
        // Integer.parseInt rejects "1, 2" because of the space. One bad token makes the whole
        // result null.
        StringTokenizer tokens = new StringTokenizer(myString, ",");
        while (tokens.hasMoreTokens()) {
            list.add(tokens.nextToken());
        }
        
        iReturn = new int[list.size()];

        try {
        	// parse String to int
            for (int i = 0; i < iReturn.length; i++) {
                iReturn[i] = Integer.parseInt(list.get(i));
            }
        }
        catch (Exception e) {
            return null;
        }
        return (iReturn);
    }
    /**
     * Returns a String, built from a String array.
     * @param sString
     * @return
     */
    public static String getStringFromStringArray(String[] sString) {
        StringBuilder myBuffer = new StringBuilder();

        if ((sString == null) || (sString.length == 0)) {
            return ("");
        }
        
        for (int i = 0; i < sString.length; i++) {
            if (sString[i] != null) {
                myBuffer.append(sString[i]);
            }
        }
        return myBuffer.toString();
    }

    /**
     * returns a String, built from a String array.
     * @param sString
     * @param sDelimiter
     * @return
     */
    public static String getStringFromStringArray(String[] sString, String sDelimiter) {
        StringBuilder myBuffer = new StringBuilder();
        int i;

        if ((sString == null) || (sString.length == 0)) {
            return ("");
        }

        // A null element is skipped together with its delimiter. For example, [a, null, b] with
        // "," gives "a,b".
        for (i = 0; i < sString.length - 1; i++) {
            if (sString[i] != null) {
                myBuffer.append(sString[i]);
                if (sDelimiter != null) {
                    myBuffer.append(sDelimiter);
                }
            }
        }
        if (sString[sString.length - 1] != null) {
            myBuffer.append(sString[sString.length - 1]);
        } else if (sDelimiter != null && myBuffer.length() > 0) {
            // When the last element is null, this removes the delimiter left by the last non-null
            // element. For example, [a, b, null] gives "a,b," and then "a,b".
            myBuffer.setLength(myBuffer.length() - sDelimiter.length());
        }
        return myBuffer.toString();
    }

    /**
     * returns a String, built from a String List.
     * @param sString
     * @param sDelimiter
     * @return
     */
    public static String getStringFromStringList(List<String> sString, String sDelimiter) {
        StringBuilder myBuffer = new StringBuilder();
        int i;

        if ((sString == null) || (sString.isEmpty())) {
            return ("");
        }

        int size = sString.size();
        // Unlike the array version, null elements are not skipped; StringBuilder appends them as
        // "null".
        for (i = 0; i < size - 1; i++) {
            if (sDelimiter != null) { 
            	myBuffer.append(sString.get(i)).append(sDelimiter);
            } else {
            	myBuffer.append(sString.get(i));
            }
        }
        myBuffer.append(sString.get(size-1));
        return myBuffer.toString();
    }


    /**
     * Get the first substring enclosed by startTag and endTag, or null if there is none.
     * @param myString
     * @param startTag
     * @param endTag
     * @return
     */
    public static String getContentBetweenTags(String myString, String startTag, String endTag) {
        if (myString == null) return null;
        // get start
        int startIndex = myString.indexOf(startTag);
        if (startIndex >= 0) {
            // The end tag is searched only after the start tag, so text before the start tag
            // cannot match as the end.
            int endIndex = myString.indexOf(endTag, startIndex + startTag.length());
            if (endIndex >= 0) {
                return myString.substring(startIndex + startTag.length(), endIndex);
            }
        }
        return null;
    }

    /**
     * Returns true if value is null or is empty after trimming.
     * @param value the String to check
     * @return
     */
    public static boolean isEmpty(String value) {
    	return value == null || value.trim().isEmpty();
    }

    /**
     * Returns true if all values are null or empty 
     * @param values the Strings to check
     * @return
     */
    public static boolean allEmpty(String... values) {
    	for(String value : values) {
    		if(!isEmpty(value)) return false;
    	}
    	return true;
    }

    /**
     * Returns an empty String ("") if pMember is null. Returns pMember trimmed otherwise.
     * @param pMember
     * @return
     */
    public static String checkNullAndTrim(String pMember) {
        if (pMember == null) {
            return "";
        }
        else {
        	return pMember.trim();
        }
    }

    /**
     * Returns true if oldValue and newValue are not equal: then the belonging value should only be set if this method returns true;
     */
    public static boolean valuesDiffer(String oldValue, String newValue) {
    	// Null, "" and whitespace-only values all compare equal, as does a difference only in
    	// surrounding whitespace.
    	return !checkNullAndTrim(oldValue).equals(checkNullAndTrim(newValue));
    }

    /**
     * Adds padChar troughout the left of aString until the total length of aString is stringLength.
     *  
     */
    public static String fillUpFromLeft(String aString, char padChar, int stringLength) {
       return fillUp(aString, padChar, stringLength, false);
    }

    /**
     * Adds padChar troughout the right of aString until the total length of aString is stringLength.
     *  
     */
    public static String fillUpFromRight(String aString, char padChar, int stringLength) {
       return fillUp(aString, padChar, stringLength, true);
    }

    /**
     * Adds padChar troughout the right (conc is true) or the left of aString until the total length of aString is stringLength.
     *  
     */
    private static String fillUp(String aString, char padChar, int stringLength, boolean conc) {
    	if(aString != null) {
			// A string already at least stringLength long is returned unchanged, never cut.
			StringBuilder aStringBuffer = new StringBuilder(stringLength);
			if(conc) {
				aStringBuffer.append(aString);
				while(aStringBuffer.length()<stringLength) {
					aStringBuffer.append(padChar);
				}
			} else {
				for(int i = stringLength-aString.length();i>0;i--) {
					aStringBuffer.append(padChar);
				}
				aStringBuffer.append(aString);
			}
			return aStringBuffer.toString();
    	}
   	return null;
    }

    /**
     * removes all leading occurencies of the specified character
     * from String str.
     * 
     */

    public static String removeLeadingChars (String str, char ch) {
		if(str != null) {
			while (str.length() > 0 && str.charAt(0) == ch) {
				str = str.substring(1);
			}
		}
    	return str;
	}
    
    /**
     * This method returns the bytes of a string for a specific encoding.
     * 
     * @param string string to transcode.
     * @param charset the desired character encoding
     * @return byte array
     */
	public static byte[] getBytes (String string, Charset charset) {
		CharsetEncoder encoder = charset.newEncoder();
		CharBuffer buf = CharBuffer.wrap(string);
		try {
			// This encoder reports unmappable characters instead of replacing them, so such input
			// ends in a RuntimeException rather than substitute bytes.
			ByteBuffer bb = encoder.encode(buf);
			// Sized by remaining() because the buffer returned by the encoder may hold more
			// capacity than encoded bytes.
			byte[] bytes = new byte[bb.remaining()];
			bb.get(bytes);
			return bytes;
		} catch (CharacterCodingException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	/**
     * This method returns the String for a specific byte array and encoding.
     * 
     * @param bytes byte array
     * @param offset offset for byte array to decode
	 * @param length length of bytes to decode
     * @param charset the desired character encoding
     * @return string
     */
	public static String toString (byte[] bytes, int offset, int length, Charset charset) {
		CharsetDecoder decoder = charset.newDecoder();
		ByteBuffer buf = ByteBuffer.wrap(bytes, offset, length);
		try {
			// Malformed input is reported as a RuntimeException; it is not replaced with a
			// substitute character.
			CharBuffer cb = decoder.decode(buf);
			return cb.toString();
		} catch (CharacterCodingException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	/**
     * This method returns the String for a specific byte array and encoding.
     * 
     * @param bytes byte array
     * @param charset the desired character encoding
     * @return string
     */
	public static String toString(byte bytes[], Charset charset) {
		return toString(bytes, 0, bytes.length, charset);
	}

	/**
	 * Checks the length of the given String and shortens it to maxLength if it got longer than that.
	 * 
	 * @param value String to check.
	 * @param maxLength maximum allowed length.
	 * @return Shortened value or "null" if value was null or the given value if its length is lower maxLength.
	 */
	public static String maxLength(String value, int maxLength) {
		if(value != null && value.length() > maxLength) {
			return value.substring(0, maxLength);
		}
		return value;
	}

	public static String[] getArrayWithFixedLength(String[] x, int length, String fillWith) {
	    String[] y = new String[length];
	    if (x == null) {
	        Arrays.fill(y, fillWith);
	    } else if (x.length < length) {
	        // Elements are copied by reference into a new array of exactly length.
	        System.arraycopy(x, 0, y, 0, x.length);
	        for (int i = x.length; i < length; i++) {
	        	y[i] = fillWith;
	        }
	    } else {
	    	// cut array if it is to long	    
	        System.arraycopy(x, 0, y, 0, length);
	    }
	    return y;
	}
	
	public static String trimRight(String pString) {
		if (pString == null) {
			return null;
		}

		int len = pString.length();

		// Strips only trailing characters, using Character.isWhitespace; String.trim() instead
		// removes every character up to ' ' at both ends.
		while ((len > 0) && (Character.isWhitespace(pString.charAt(len - 1)))) {
			len--;
		}

		return pString.substring(0, len);
	}
	
	/**
	 * Replaces all characters in a string that are invalid in filenames with an underscore. This way
	 * you can generate valid filenames from arbitrary strings.
	 * 
	 * @param filename The filename
	 * @return A valid filename that can be used for storage
	 */
	public static String convertToValidFileName(String filename) {
		return convertToValidFileName(filename, '_');
	}

	public static String convertToValidFileName(String filename, char replacement) {
		if (filename != null) {
			// Only these four characters are replaced; any other character is left as it is.
			filename = filename.replace('/', replacement);
			filename = filename.replace('\\', replacement);
			filename = filename.replace(':', replacement);
			filename = filename.replace('"', replacement);

			return filename;
		}
		return filename;
	}
    
    /**
     * Prints the unscaled digits and inserts the separators by hand. The digits argument is a
     * minimum number of fraction digits and never rounds: a value with more fraction digits keeps
     * them all. For example, -1234.5 with digits 2, using a decimal '.' and a grouping ',', gives
     * 12345, then 123450, then 1234.50, then 1,234.50, then -1,234.50.
     */
    public static String toString(BigDecimal d, Locale locale, int digits, boolean groupingSeparator) {
    	if (d == null) {
    		return null;
    	}

		// The sign is taken before abs() so that it can be put back in front after grouping. Zero
		// has signum 0 and never gets a minus sign.
		int sign = d.signum();
		
		d = d.abs(); // remove sign
		
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(locale);
		
		int dec = d.scale();
		if (dec > 0) {
			// After this shift the value is a whole number, so toBigIntegerExact cannot throw. A
			// negative scale also means a whole number, so it is treated as zero fraction digits.
			d = d.movePointRight(dec);
		} else {
			dec = 0;
		}

		StringBuilder strTmp = new StringBuilder(d.toBigIntegerExact().toString());
		
		// right of decimal point
		while(dec<digits){
			dec++;
			strTmp.append('0');
		}
		// left of decimal point
		while (strTmp.length() < dec + 1) { 
			strTmp.insert(0, '0');
		}

		int p = strTmp.length() - dec;
		if (dec > 0) {
			strTmp.insert(p, otherSymbols.getDecimalSeparator());
		}
		
		if (groupingSeparator) {
			// Grouping positions count leftwards from the integer end. Inserting right to left
			// keeps the smaller indices valid, and p > 0 stops a separator from going before the
			// first digit.
			p = p - 3;
			while (p > 0) {
				strTmp.insert(p, otherSymbols.getGroupingSeparator());
				p = p - 3;
			}
		}
		
		if (sign < 0) {
			strTmp.insert(0, '-');
		}
		
   		return strTmp.toString();
	}
    
    /**
     * Shortens a given string so that it is not longer than pMaxLength characters.
     * @param pString
     * @param pMaxLength
     * @return
     */
    public static String shorten(String pString, int pMaxLength) {
    	if (pString == null) {
    		return null;
    	}
    	if (pString.length() <= pMaxLength) {
    		return pString;
    	}
    	return pString.substring(0, pMaxLength);
    }
    
    public static String shortenFromLeft(String pString, int pMaxLength) {
    	if (pString == null) {
    		return null;
    	}
    	if (pString.length() <= pMaxLength) {
    		return pString;
    	}
    	// Keeps the last pMaxLength characters.
    	return pString.substring(pString.length() - pMaxLength);
    }
    
    public static String trimAndUpperCase(String value) {
    	value = trim(value);
    	if (value != null) {
    		// Upper-cases using the default locale.
    		return value.toUpperCase();
    	}
    	return null;
    }
    
    
    public static String trim(String value) {
    	if (value != null) {
    		return value.trim();
    	}
    	return null;
    }
	
    /**
     * Delete Non printable characters
     * 
     * @param value
     * @return
     */
    public static String removeNonPrintable(String value) {
		// \p{C} also matches tab, CR and LF, so line structure is lost.
		return value.replaceAll("\\p{C}", "");
    }

    /**
     * Entfernt alle Whitspaces (enter, tab, spaces etc).
     * 
     * @param value zu behandelnder String
     * @return behandelter String (oder null) 
     */
    public static String removeAllWhitespace(String value) {
    	if (value != null) {
    		// Without flags, \s matches only ASCII whitespace. The trim() also removes the
    		// remaining control characters up to ' '.
    		return value.replaceAll("\\s", "").trim();
    	}
       	return null;
    }
    
	/**
	 * prueft einen Content auf Regular Expression
	 * @param aString zu pruefender String
	 * @param pRegularExpression regular expression
	 */
	public static boolean check(String aString, RegularExpressions pRegularExpression) {
		 // matches() requires the whole string to match, not just a part of it.
		 return pRegularExpression.getPattern().matcher(aString).matches();
	}	
	
	/**
	 * Firstletter uppercase; all other letters unchanged
	 * 
	 */
	public static String capitalize(String myString) {
		if (myString == null || myString.isEmpty()) {
			return myString;
		}
		// Upper-cases using the default locale; only the first char changes.
		return myString.substring(0,1).toUpperCase() + myString.substring(1);
	}
	
	private static long BYTE = 1;
	/**
	 * Each step is a factor of 1024. EiB is 2^60, which still fits in a long.
	 */
	private static long KiB = BYTE << 10;
	private static long MiB = KiB << 10;
	private static long GiB = MiB << 10;
	private static long TiB = GiB << 10;
	private static long PiB = TiB << 10;
	private static long EiB = PiB << 10;

	private static String formatSize(long size, long divider, String unitName, Locale loc) {
		// The division is done in double. For example, 1536 bytes gives 1536 / 1024 = 1.5 before
		// it is formatted with 2 digits.
		return PaymentUtils.formatBigDecimal(new BigDecimal((double)size / divider), loc, 2) + " " + unitName;
	}	

	/**
	 * uses binary prefixes (KiB, MiB, GiB, ...)
	 * @param size the size in bytes
	 * @param loc the locale used for formatting
	 * @return
	 */
    public static String toHumanReadableBinaryPrefixes(long size, Locale loc) {
        if (size < 0) {
    		throw new IllegalArgumentException("Invalid file size: " + size);
        }
        // Tested from the largest unit down, so the first match is the largest unit not exceeding
        // size. Zero falls through to "Bytes".
        if (size >= EiB) {
        	return formatSize(size, EiB, "EiB", loc);
        }
        if (size >= PiB) {
        	return formatSize(size, PiB, "PiB", loc);
        }
        if (size >= TiB) {
        	return formatSize(size, TiB, "TiB", loc);
        }
        if (size >= GiB) {
        	return formatSize(size, GiB, "GiB", loc);
        }
        if (size >= MiB) {
        	return formatSize(size, MiB, "MiB", loc);
        }
        if (size >= KiB) {
        	return formatSize(size, KiB, "KiB" , loc);
        }
        
        return formatSize(size, BYTE, "Bytes" , loc);
    }

}
