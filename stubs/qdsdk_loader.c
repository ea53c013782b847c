/*
 * Stand-in for the native loader libqdsdk_loader: the real loader can't be had here and is not
 * rebuilt. Its only export is main for stub.cn.obvifen.sdk.Core; it logs, through
 * android.util.Log, that the stand-in ran for the context's package, and does nothing more.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_stub_cn_obvifen_sdk_Core_main(JNIEnv *env, jclass clazz, jobject context) {
    jclass contextClass = (*env)->GetObjectClass(env, context);
    jmethodID getPackageName = (*env)->GetMethodID(env, contextClass, "getPackageName", "()Ljava/lang/String;");
    jstring packageName = (jstring) (*env)->CallObjectMethod(env, context, getPackageName);
    const char *name = (*env)->GetStringUTFChars(env, packageName, NULL);
    char message[512];
    snprintf(message, sizeof(message), "stand-in loader ran for %s", name);
    (*env)->ReleaseStringUTFChars(env, packageName, name);

    jclass logClass = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, logClass, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, logClass, d, (*env)->NewStringUTF(env, "qdsdk_loader"),
                                (*env)->NewStringUTF(env, message));
}
