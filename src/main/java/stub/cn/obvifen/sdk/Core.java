/*
 * Loads the native qdsdk_loader library on first use of the class, then passes any non-null
 * context to its native main entry point.
 */
package stub.cn.obvifen.sdk;

import android.content.Context;
import android.util.Log;

public class Core {
    private static String TAG = Core.class.getName();

    static {
        System.loadLibrary("qdsdk_loader");
    }

    public static void init(Context context){

        if (null != context){
            main(context);
            Log.d(TAG, "[getClassLoader] => " + context.getClassLoader());
        }

    }

    public static native void main(Context context);
}
