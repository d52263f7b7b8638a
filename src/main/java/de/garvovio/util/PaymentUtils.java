package de.garvovio.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Payment helper methods.
 */
public final class PaymentUtils {

    private PaymentUtils() {
    }

    /**
     * Formats a number for the locale with exactly the given number of fraction digits (rounded half up).
     * @param value the number
     * @param loc the locale
     * @param fractionDigits the number of fraction digits
     * @return the formatted number
     */
    public static String formatBigDecimal(BigDecimal value, Locale loc, int fractionDigits) {
        NumberFormat format = NumberFormat.getNumberInstance(loc);
        format.setMinimumFractionDigits(fractionDigits);
        // Equal minimum and maximum fix the digit count: 1.5 with 2 digits gives "1.50" in
        // English.
        format.setMaximumFractionDigits(fractionDigits);
        // HALF_UP turns 2.345 into 2.35, where the default HALF_EVEN would give 2.34.
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }
}
