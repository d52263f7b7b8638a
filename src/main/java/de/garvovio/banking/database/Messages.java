package de.garvovio.banking.database;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Internationalization helper class.
 */
public final class Messages {

    /**
     * Loaded once, for the default locale, when the class is first used.
     */
    private static final ResourceBundle BUNDLE =
        ResourceBundle.getBundle("de.garvovio.banking.database.messages"); //$NON-NLS-1$

    private Messages() {
        // no instances
    }

    /**
     * Retrieve the key's localized value.
     * @param key the key
     * @return the value
     */
    public static String getString(String key) {
        try {
            return BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key gives "!key!" instead of throwing, so the gap shows in the UI.
            return '!' + key + '!';
        }
    }

    /**
     * Retrieve the key's localized value in the given locale with arguments.
     * @param locale the locale
     * @param key the key
     * @param values arguments to use in the localized message.
     * @return the value
     */
    public static String getString(Locale locale, String key, Object... values) {
        String value;
        // Only the language is compared, so a locale that differs from the default only in country
        // reuses the default bundle.
        if (locale.getLanguage().equals(Locale.getDefault().getLanguage())) {
            value = getString(key);
        } else {
            try {
                value = ResourceBundle.getBundle("de.garvovio.banking.database.messages", locale)
                        .getString(key);
            } catch (MissingResourceException e) {
                value = '!' + key + '!';
            }
        }
        // MessageFormat is applied only when arguments are given, e.g. "{0} rows" with 3 gives "3
        // rows"; with no arguments the raw text is returned unchanged.
        if (values != null && values.length > 0) {
            MessageFormat format = new MessageFormat(value, locale);
            return format.format(values);
        } else {
            return value;
        }
    }

}
