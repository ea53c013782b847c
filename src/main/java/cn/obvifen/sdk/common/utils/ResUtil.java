/*
 * Turns a resource name into its numeric ID at run time, for code that cannot refer to R fields
 * directly. Each public getter fixes one resource type and passes it to getResId, so the same name
 * can resolve differently, or not at all, depending on which getter is called.
 */
package cn.obvifen.sdk.common.utils;

import android.content.Context;

/**
 * Resolves resource IDs by type and name in the calling app's package; 0 when there is none.
 */
public class ResUtil {

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getResId(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getResId(context, name, "style");
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getDimenId(Context context, String name) {
        return getResId(context, name, "dimen");
    }

    public static int getColorId(Context context, String name) {
        return getResId(context, name, "color");
    }

    public static int getAnimId(Context context, String name) {
        return getResId(context, name, "anim");
    }

    public static int getAttrId(Context context, String name) {
        return getResId(context, name, "attr");
    }

    /**
     * Searches only under the context's own package name, so a resource defined under another
     * package name is not found this way, and a null context throws NullPointerException.
     */
    private static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
