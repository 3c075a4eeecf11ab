package com.metaforge.util;

import java.util.ResourceBundle;

/**
 * texts of the user interface, looked up by key in the messages bundle.
 */
public final class Messages {

    /**
     * Loaded once when the class initializes, so a missing bundle fails the first use of Messages.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.metaforge.util.messages");

    private Messages() {
    }

    /** @return the text for this key */
    public static String get(final String key) {
        // Throws MissingResourceException for an unknown key.
        return BUNDLE.getString(key);
    }
}
