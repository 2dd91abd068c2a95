/*
 * Stand-in for JPush: no push service. It keeps the on/off state, alias and tags in
 * SharedPreferences and answers every alias/tag call at once with code 0.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class JPushInterface {

    private static final String PREF = "jpush";

    private static SharedPreferences pref(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Does nothing here, while JPush's init starts its push service and registers the device.
     */
    public static void init(Context context) {
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        setAliasAndTags(context, alias, null, callback);
    }

    /**
     * Null tags keep the stored ones.
     */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        SharedPreferences.Editor editor = pref(context).edit().putString("alias", alias);
        if (tags != null) {
            editor.putStringSet("tags", tags);
        }
        editor.commit();
        callback.gotResult(0, alias, tags);
    }

    public static void resumePush(Context context) {
        pref(context).edit().putBoolean("stopped", false).commit();
    }

    public static void stopPush(Context context) {
        pref(context).edit().putBoolean("stopped", true).commit();
    }

    public static boolean isPushStopped(Context context) {
        return pref(context).getBoolean("stopped", false);
    }
}
