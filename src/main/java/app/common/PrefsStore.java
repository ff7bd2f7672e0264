/*
 * Wraps one SharedPreferences file for typed reads and writes of strings, ints, longs and
 * booleans. The generic getString2/setString and getInt2/setInt methods do the work, and the many
 * named methods below only bind a fixed key to them, so a getter and setter agree only while both
 * use the same key string. Every method looks up the file by the static prefsName at call time, so
 * setPrefsName must run before any read or write meant for the new file. Writes use apply(), which
 * updates in-memory values at once and saves to disk in the background.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    /**
     * These public strings are not final, so any code can reassign them, and every later use of
     * the field sees the new value.
     */
    public static String userId = "u_id";


    public static String icon = "icon";
    public static String appName = "app_name";
    public static String description = "des";
    public static String packageName = "package";

    public static String updateTitle = "update_title";
    public static String updateInfo = "update_info";
    public static String updateButton = "update_button";
    /**
     * Name of the preferences file every method opens; the mode 0 passed with it is
     * Context.MODE_PRIVATE.
     */
    public static String prefsName = "FRM";


    /**
     * Changes the file for all later calls in the process; values already stored under the old
     * name stay in that file and are not copied.
     */
    public static void setPrefsName(String name){
        prefsName = name;
    }

    public static void setInt(Context ctx, String key, int value) {
        SharedPreferences settings = ctx.getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Returns 0 when the key is absent, so a stored 0 and a missing key read the same.
     */
    public static int getInt2(Context ctx, String key){
        SharedPreferences settings = ctx.getSharedPreferences(prefsName, 0);
        return settings.getInt(key, 0);
    }


    public static void setPerInner(Context ctx, long value) {
        SharedPreferences settings = ctx.getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("per_inner", value);
        editor.apply();
    }

    /**
     * Reads the long saved by setPerInner, defaulting to 0 when nothing was stored; both methods
     * use the literal key "per_inner".
     */
    public static long getPerInner(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(prefsName, 0);
        return settings.getLong("per_inner", 0);
    }

    /**
     * Private key strings for the typed wrappers below; renaming one changes where its getter and
     * setter read and write, so data saved under the old key is no longer found.
     */
    private static final String saId = "sa_id";
    private static final String appId = "app_id";

    private static final String fbNa = "fb_na";
    private static final String fbBa = "fb_ba";
    private static final String fbIn = "fb_in";
    private static final String fbRe = "fb_re";
    private static final String fbVi = "fb_vi";
    private static final String fbHomeIn = "fb_home_in";

    private static final String mpNa = "mp_na";
    private static final String mpBa = "mp_ba";
    private static final String mpIn = "mp_in";
    private static final String mpRe = "mp_re";
    private static final String mpVi = "mp_vi";

    private static final String alNa = "al_na";
    private static final String alBa = "al_ba";
    private static final String alIn = "al_in";
    private static final String alRe = "al_re";
    private static final String alVi = "al_vi";

    private static final String amNa = "am_na";
    private static final String amBa = "am_ba";
    private static final String amIn = "am_in";
    /**
     * This group has an amOa key where the other groups have a Re key, and it also has a home key
     * like fbHomeIn.
     */
    private static final String amOa = "am_oa";
    private static final String amVi = "am_vi";
    private static final String amHomeIn = "am_home_in";


    //Keys for the redirect app
    private static final String redirectPackage = "redirect_package";
    /**
     * A reader of these values must open the same prefsName file and use the same key strings.
     */
    private static final String redirectIcon = "redirect_icon";
    private static final String redirectDes = "redirect_des";
    private static final String redirectAppName = "redirect_app_name";


    /**
     * Stores a boolean under the literal key "hide_my_ad"; any reader must repeat that literal,
     * since no constant holds it.
     */
    public static void setHideMyAd(Context ctx, boolean value){
        SharedPreferences settings = ctx.getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("hide_my_ad", value);
        editor.apply();
    }

    /**
     * Like setHideMyAd, writes one boolean, here under "is_redirect".
     */
    public static void setIsRedirect(Context ctx, boolean value){
        SharedPreferences settings = ctx.getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("is_redirect", value);
        editor.apply();
    }

    /**
     * Returns null, not an empty string, when the key has never been written, so callers of every
     * named getter must handle null.
     */
    public static String getString2(Context ctx, String key) {
        SharedPreferences settings = ctx.getSharedPreferences(prefsName, 0);
        return settings.getString(key, null);
    }

    /**
     * Shared by every named setter; in SharedPreferences a null value removes the key, so a later
     * getString2 returns null again.
     */
    public static void setString(Context ctx, String key, String value) {
        SharedPreferences settings = ctx.getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }


    public static String getSaId(Context ctx) {
        return getString2(ctx, saId);
    }

    public static String getAppId(Context ctx) {
        return getString2(ctx, appId);
    }

    public static String getFbNa(Context ctx) {
        return getString2(ctx, fbNa);
    }

    /**
     * Uses the literal "is_id" rather than a constant; setIsId repeats the same literal, and the
     * two must change together.
     */
    public static String getIsId(Context ctx) {
        return getString2(ctx, "is_id");
    }

    public static String getFbBa(Context ctx) {
        return getString2(ctx, fbBa);
    }

    public static String getFbIn(Context ctx) {
        return getString2(ctx, fbIn);
    }

    public static String getFbRe(Context ctx) {
        return getString2(ctx, fbRe);
    }

    public static String getFbVi(Context ctx) {
        return getString2(ctx, fbVi);
    }

    /**
     * Each getter here maps one private constant to getString2 and shares its null default.
     */
    public static String getFbHomeIn(Context ctx) {
        return getString2(ctx, fbHomeIn);
    }

    public static String getMpNa(Context ctx) {
        return getString2(ctx, mpNa);
    }

    public static String getMpBa(Context ctx) {
        return getString2(ctx, mpBa);
    }

    public static String getMpIn(Context ctx) {
        return getString2(ctx, mpIn);
    }

    public static String getMpRe(Context ctx) {
        return getString2(ctx, mpRe);
    }

    public static String getMpVi(Context ctx) {
        return getString2(ctx, mpVi);
    }

    public static String getAlNa(Context ctx) {
        return getString2(ctx, alNa);
    }

    public static String getAlBa(Context ctx) {
        return getString2(ctx, alBa);
    }

    public static String getAlIn(Context ctx) {
        return getString2(ctx, alIn);
    }

    public static String getAlRe(Context ctx) {
        return getString2(ctx, alRe);
    }

    public static String getAlVi(Context ctx) {
        return getString2(ctx, alVi);
    }

    public static String getAmNa(Context ctx) {
        return getString2(ctx, amNa);
    }

    public static String getAmBa(Context ctx) {
        return getString2(ctx, amBa);
    }

    public static String getAmIn(Context ctx) {
        return getString2(ctx, amIn);
    }

    public static String getAmOa(Context ctx) {
        return getString2(ctx, amOa);
    }

    public static String getAmVi(Context ctx) {
        return getString2(ctx, amVi);
    }

    public static String getAmHomeIn(Context ctx) {
        return getString2(ctx, amHomeIn);
    }

    /**
     * The setters mirror the getters key for key; each forwards to setString with its constant.
     */
    public static void setAmBa(Context ctx, String s) {
        setString(ctx, amBa, s);
    }

    public static void setAmHomeIn(Context ctx, String s) {
        setString(ctx, amHomeIn, s);
    }

    public static void setAmIn(Context ctx, String s) {
        setString(ctx, amIn, s);
    }

    public static void setAmNa(Context ctx, String s) {
        setString(ctx, amNa, s);
    }

    public static void setAmOa(Context ctx, String s) {
        setString(ctx, amOa, s);
    }

    public static void setAmVi(Context ctx, String s) {
        setString(ctx, amVi, s);
    }

    public static void setAppId(Context ctx, String s) {
        setString(ctx, appId, s);
    }

    public static void setAlBa(Context ctx, String s) {
        setString(ctx, alBa, s);
    }

    public static void setAlIn(Context ctx, String s) {
        setString(ctx, alIn, s);
    }

    public static void setAlNa(Context ctx, String s) {
        setString(ctx, alNa, s);
    }

    public static void setAlRe(Context ctx, String s) {
        setString(ctx, alRe, s);
    }

    public static void setAlVi(Context ctx, String s) {
        setString(ctx, alVi, s);
    }

    public static void setFbBa(Context ctx, String s) {
        setString(ctx, fbBa, s);
    }

    public static void setFbHomeIn(Context ctx, String s) {
        setString(ctx, fbHomeIn, s);
    }

    public static void setFbIn(Context ctx, String s) {
        setString(ctx, fbIn, s);
    }

    public static void setFbNa(Context ctx, String s) {
        setString(ctx, fbNa, s);
    }

    public static void setFbRe(Context ctx, String s) {
        setString(ctx, fbRe, s);
    }

    public static void setFbVi(Context ctx, String s) {
        setString(ctx, fbVi, s);
    }

    public static void setIsId(Context ctx, String s) {
        setString(ctx, "is_id", s);
    }

    public static void setMpBa(Context ctx, String s) {
        setString(ctx, mpBa, s);
    }

    public static void setMpIn(Context ctx, String s) {
        setString(ctx, mpIn, s);
    }

    public static void setMpNa(Context ctx, String s) {
        setString(ctx, mpNa, s);
    }

    public static void setMpRe(Context ctx, String s) {
        setString(ctx, mpRe, s);
    }

    public static void setMpVi(Context ctx, String s) {
        setString(ctx, mpVi, s);
    }

    public static void setSaId(Context ctx, String s) {
        setString(ctx, saId, s);
    }

    public static void setRedirectPackage(Context ctx, String s) {
        setString(ctx, redirectPackage, s);
    }

    public static void setRedirectIcon(Context ctx, String s) {
        setString(ctx, redirectIcon, s);
    }

    public static void setRedirectDes(Context ctx, String s) {
        setString(ctx, redirectDes, s);
    }

    public static void setRedirectAppName(Context ctx, String s) {
        setString(ctx, redirectAppName, s);
    }

    /**
     * The reward type list is kept as one string; this class does no splitting or parsing of it.
     */
    public static void setAdRewardTypeList(Context ctx, String s){
        setString(ctx, "ad_reward_type_list", s);
    }

    public static String getAdRewardTypeList(Context ctx){
        return getString2(ctx, "ad_reward_type_list");
    }

    /**
     * Same pattern for the ad type list, under its own literal key.
     */
    public static void setAdTypeList(Context ctx, String s) {
        setString(ctx, "ad_type_list", s);
    }

    public static String getAdTypeList(Context ctx) {
        return getString2(ctx, "ad_type_list");
    }

}
