/*
 * At process start it looks up the stored language index in the code array and sets that locale as
 * the default and on the base resources. It then registers LocaleChangeReceiver for system
 * language changes and starts LogService.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the stored language, follows system language changes and starts the log service.
 */
public class UILApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        String[] languages = getResources().getStringArray(R.array.multilanguagecode_array);
        // getLangIndex has to fall within the code array, or the lookup throws.
        Locale locale = toLocale(languages[new PreferenceStore(this).getLangIndex()]);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        registerReceiver(new LocaleChangeReceiver(this), new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        startService(new Intent(this, LogService.class));
    }

    /**
     * "zh-rCN" and "pt-rBR" are resource-style codes; any other entry is a language code.
     */
    static Locale toLocale(String code) {
        // Matching uses contains, so "zh-rCN" maps to simplified Chinese, and "fr" reaches the
        // last line as new Locale("fr").
        if (code.contains("zh-rCN")) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if (code.contains("pt-rBR")) {
            return new Locale("pt", "BR");
        }
        return new Locale(code);
    }
}
