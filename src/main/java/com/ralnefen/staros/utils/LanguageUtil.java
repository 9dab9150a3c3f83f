package com.ralnefen.staros.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageUtil {

    /**
     * The index follows DataInitialization.getLanguage(): 0 English, 1 Spanish, 2 German,
     * 3 Italian, 4 Simplified Chinese, 5 Traditional Chinese, 6 Japanese. Any other index gives
     * English.
     */
    private static Locale getLocale(int index) {
        switch (index) {
            case 1:
                return new Locale("es");
            case 2:
                return Locale.GERMAN;
            case 3:
                return Locale.ITALIAN;
            case 4:
                return Locale.SIMPLIFIED_CHINESE;
            case 5:
                return Locale.TRADITIONAL_CHINESE;
            case 6:
                return Locale.JAPANESE;
            default:
                return Locale.ENGLISH;
        }
    }

    /**
     * Sets the locale on the context's resources and on the application's, so views inflated
     * afterwards use the chosen language.
     */
    public static void changeLanguage(Context context, int index) {
        Locale locale = getLocale(index);
        updateResources(context.getResources(), locale);
        updateResources(context.getApplicationContext().getResources(), locale);
    }

    private static void updateResources(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
