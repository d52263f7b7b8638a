package de.garvovio.iban;

import java.util.regex.Pattern;

/**
 * IBAN helper methods.
 */
public final class IbanUtil {

    /** country code, check digits and 11 to 30 letters or digits */
    private static final Pattern IBAN = Pattern.compile("[A-Z]{2}[0-9]{2}[A-Z0-9]{11,30}"); //$NON-NLS-1$

    private IbanUtil() {
    }

    /**
     * Formats an IBAN in groups of 4 characters ("DE12 3456 ..."). Other account numbers are returned unchanged.
     * @param accountNumber the account number or IBAN
     * @return the formatted IBAN, or the account number as given
     */
    public static String formatIfIBAN(String accountNumber) {
        // Spaces are removed and letters upper-cased before matching, so "de12 3456..." is
        // recognized too. A null account number throws NullPointerException.
        String compact = accountNumber.replace(" ", "").toUpperCase(); //$NON-NLS-1$ //$NON-NLS-2$
        if (!IBAN.matcher(compact).matches()) {
            // Not an IBAN: the input is returned as given, spaces and case untouched.
            return accountNumber;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < compact.length(); i += 4) {
            if (i > 0) {
                sb.append(' ');
            }
            // The last group may be shorter: 22 characters give five groups of 4 and one of 2.
            sb.append(compact, i, Math.min(i + 4, compact.length()));
        }
        return sb.toString();
    }
}
