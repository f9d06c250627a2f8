/*
 * On each broadcast, looks up the default locale's language in the app's language code array. On a
 * match it sets that language as the default, stores its index through PreferenceStore and updates
 * the base context's resources.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.Locale;

class LocaleChangeReceiver extends BroadcastReceiver {
    final UILApplication application;
    private Locale locale;
    private PreferenceStore languagePrefs;

    LocaleChangeReceiver(UILApplication application) {
        this.application = application;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Created lazily from the Context passed to the first onReceive.
            if (this.languagePrefs == null) {
                this.languagePrefs = new PreferenceStore(context);
            }
            String[] languageCode = this.application.getResources().getStringArray(R.array.multilanguagecode_array);
            String lang = Locale.getDefault().getLanguage();
            // Only the language is kept; any country or variant of the default locale is dropped.
            this.locale = new Locale(lang);
            for (int i = 0; i < languageCode.length; i++) {
                // No match leaves everything unchanged. The loop does not stop at a match, so a
                // repeated code stores the last index.
                if (languageCode[i].equals(lang)) {
                    Locale.setDefault(this.locale);
                    Configuration config = new Configuration();
                    config.locale = this.locale;
                    this.languagePrefs.setLangIndex(i);
                    FormatUtils.logMessage("session.setautolang = " + i);
                    this.application.getBaseContext().getResources().updateConfiguration(config, this.application.getBaseContext().getResources().getDisplayMetrics());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
