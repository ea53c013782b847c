/*
 * Nine static methods each pass the context and name straight to the method of the same name and
 * return its int result. No value is checked, cached or changed here, so whatever the delegate
 * returns or throws for an unknown name reaches the caller as is.
 */
package stub.cn.obvifen.sdk.common.utils;

import android.content.Context;

/**
 * Forwards each lookup to the class of the same name in cn.obvifen.sdk.common.utils, so
 * stub-package callers resolve resource IDs by name without referencing that package directly.
 */
public class ResUtil {

    /**
     * The context is passed on as given, so the delegate alone decides which resources are
     * searched.
     */
    public static int getLayoutId(Context context, String name) {
        return cn.obvifen.sdk.common.utils.ResUtil.getLayoutId(context,name);
    }

    public static int getStringId(Context context, String name) {
        return cn.obvifen.sdk.common.utils.ResUtil.getStringId(context,name);
    }

    public static int getDrawableId(Context context, String name) {
        return cn.obvifen.sdk.common.utils.ResUtil.getDrawableId(context,name);
    }

    public static int getStyleId(Context context, String name) {
        return cn.obvifen.sdk.common.utils.ResUtil.getStyleId(context,name);
    }

    public static int getId(Context context, String name) {
        return cn.obvifen.sdk.common.utils.ResUtil.getId(context,name);
    }

    public static int getDimenId(Context context, String name) {
        return cn.obvifen.sdk.common.utils.ResUtil.getDimenId(context,name);
    }

    public static int getColorId(Context context, String name) {
        return cn.obvifen.sdk.common.utils.ResUtil.getColorId(context,name);
    }

    public static int getAnimId(Context context, String name){
        return cn.obvifen.sdk.common.utils.ResUtil.getAnimId(context,name);
    }

    public static int getAttrId(Context context, String name){
        return cn.obvifen.sdk.common.utils.ResUtil.getAttrId(context,name);
    }
}
