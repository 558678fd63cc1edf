/*
 * True when the default locale's language is English, whatever its country.
 */
package com.lanmevex.melstickers.helper;

import java.util.Locale;

public class LanguageHelper {

    public static boolean isEN() {
        return Locale.ENGLISH.getLanguage().equals(Locale.getDefault().getLanguage());
    }
}
