/*
 * Applies the language picked in a list dialog: the index selects a code from activity.languages,
 * which becomes the default Locale and the base context's resource locale and is saved through
 * activity.preferences. MainActivity is then started with NEW_TASK and CLEAR_TOP and this one
 * finishes.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.Locale;

class LanguageDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    LanguageDialogListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Negative values are DialogInterface button constants, not list positions, so they only
        // dismiss.
        if (which >= 0) {
            try {
                String code = activity.languages[which];
                // Codes in resource-qualifier form, such as "pt-rBR", are mapped by hand; others,
                // such as "fr", go straight to new Locale(code).
                if (code.contains("zh-rCN")) {
                    activity.locale = Locale.SIMPLIFIED_CHINESE;
                } else if (code.contains("pt-rBR")) {
                    activity.locale = new Locale("pt", "BR");
                } else {
                    activity.locale = new Locale(code);
                }
                Locale.setDefault(activity.locale);
                Configuration configuration = new Configuration();
                configuration.locale = activity.locale;
                activity.getBaseContext().getResources().updateConfiguration(configuration, activity.getBaseContext().getResources().getDisplayMetrics());
                activity.preferences.setLangIndex(which);
                Intent intent = new Intent(activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            } catch (Exception e) {
                FormatUtils.logMessage("ApplicationSetting.java 110 line no in multilanguage method");
                e.printStackTrace();
            }
        }
        dialogInterface.dismiss();
    }
}
