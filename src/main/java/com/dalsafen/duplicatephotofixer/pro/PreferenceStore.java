/*
 * Wraps the default SharedPreferences for match level, similarity level, check flag, exact mode,
 * file permission and language index. Each setter commits its single key synchronously, then calls
 * commitPrefs. Getters fall back to 91 for both levels, true for chk and f_permission, and 0 for
 * lang_index and is_exact.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {
    private SharedPreferences prefs;

    public PreferenceStore(Context ctx) {
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * Commits a fresh editor with no pending edits; the setter's own commit has already stored the
     * value.
     */
    private boolean commitPrefs() {
        return prefs.edit().commit();
    }

    public void setMatchLevel(float lvl) {
        // commit writes to persistent storage before returning, unlike apply.
        prefs.edit().putFloat("lvl", lvl).commit();
        commitPrefs();
    }

    public void setLangIndex(int index) {
        prefs.edit().putInt("lang_index", index).commit();
        commitPrefs();
    }

    public void setCheckEnabled(boolean chk) {
        prefs.edit().putBoolean("chk", chk).commit();
        commitPrefs();
    }

    public boolean isCheckEnabled() {
        return prefs.getBoolean("chk", true);
    }

    public float getMatchLevel() {
        return prefs.getFloat("lvl", 91f);
    }

    public void setSimilarLevel(float lvl) {
        prefs.edit().putFloat("similar_lvl", lvl).commit();
        commitPrefs();
    }

    public void setExactMode(int mode) {
        prefs.edit().putInt("is_exact", mode).commit();
        commitPrefs();
    }

    public void setFilePermission(boolean granted) {
        prefs.edit().putBoolean("f_permission", granted).commit();
        commitPrefs();
    }

    public boolean isFilePermission() {
        return prefs.getBoolean("f_permission", true);
    }

    public int getLangIndex() {
        return prefs.getInt("lang_index", 0);
    }

    public int getExactMode() {
        return prefs.getInt("is_exact", 0);
    }

    public float getSimilarLevel() {
        return prefs.getFloat("similar_lvl", 91f);
    }
}
