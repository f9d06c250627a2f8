/*
 * Switches the app language from a list dialog opened by SliderMenu. The chosen index picks a code
 * from menu.languages, sets the default Locale and the base context's resource locale, and saves
 * the index via menu.preferences. It then launches MainActivity with NEW_TASK and CLEAR_TOP and
 * finishes the menu.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.Locale;

class SliderLanguageListener implements DialogInterface.OnClickListener {
    final SliderMenu menu;

    SliderLanguageListener(SliderMenu sliderMenu) {
        menu = sliderMenu;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Only list positions are zero or more; negative button codes skip straight to dismissing.
        if (which >= 0) {
            try {
                String code = menu.languages[which];
                // "zh-rCN" and "pt-rBR" need an explicit language and region; other codes are
                // passed as a plain language to new Locale.
                if (code.contains("zh-rCN")) {
                    menu.locale = Locale.SIMPLIFIED_CHINESE;
                } else if (code.contains("pt-rBR")) {
                    menu.locale = new Locale("pt", "BR");
                } else {
                    menu.locale = new Locale(code);
                }

                Locale.setDefault(menu.locale);
                Configuration configuration = new Configuration();
                configuration.locale = menu.locale;
                menu.getBaseContext().getResources().updateConfiguration(configuration, menu.getBaseContext().getResources().getDisplayMetrics());
                menu.preferences.setLangIndex(which);
                Intent intent = new Intent(menu, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                menu.startActivity(intent);
                menu.finish();
            } catch (Exception e) {
                FormatUtils.logMessage("ApplicationSetting.java 110 line no in multilanguage method");
                e.printStackTrace();
            }
        }
        dialogInterface.dismiss();
    }
}
