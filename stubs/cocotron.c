/* Stand-in for the game's native engine library "cocotron" (the cocos2d-x engine is not rebuilt):
 * one JNI function per native method of com.nortanix.PlanetX.Main and Main.VideoRender; each shows
 * what it received through android.util.Log.i("cocotron", ...). FindClass in a native method uses
 * its class's loader, so under Robolectric this is the shadowed Log (ShadowLog shows it). */
#include <jni.h>

/* a + b, where b is any object (String.valueOf: "null" for null) */
static jstring cat(JNIEnv *env, jstring a, jobject b) {
    jclass s = (*env)->FindClass(env, "java/lang/String");
    jstring bs = (*env)->CallStaticObjectMethod(env, s,
        (*env)->GetStaticMethodID(env, s, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;"), b);
    return (*env)->CallObjectMethod(env, a,
        (*env)->GetMethodID(env, s, "concat", "(Ljava/lang/String;)Ljava/lang/String;"), bs);
}

static void logs(JNIEnv *env, jstring msg) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    (*env)->CallStaticIntMethod(env, log,
        (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I"),
        (*env)->NewStringUTF(env, "cocotron"), msg);
}

static void logc(JNIEnv *env, const char *msg) {
    logs(env, (*env)->NewStringUTF(env, msg));
}

JNIEXPORT void JNICALL Java_com_nortanix_PlanetX_Main_nativeGlobalNoteWithParams(
        JNIEnv *env, jclass cls, jstring note, jobjectArray keys, jobjectArray values) {
    jstring msg = cat(env, (*env)->NewStringUTF(env, "nativeGlobalNoteWithParams "), note);
    jsize n = (*env)->GetArrayLength(env, keys);
    for (jsize i = 0; i < n; i++) {
        msg = cat(env, msg, (*env)->NewStringUTF(env, i ? ", " : " {"));
        msg = cat(env, msg, (*env)->GetObjectArrayElement(env, keys, i));
        msg = cat(env, msg, (*env)->NewStringUTF(env, "="));
        msg = cat(env, msg, (*env)->GetObjectArrayElement(env, values, i));
    }
    logs(env, n ? cat(env, msg, (*env)->NewStringUTF(env, "}")) : msg);
}

JNIEXPORT void JNICALL Java_com_nortanix_PlanetX_Main_nativeGlobalNote(JNIEnv *env, jclass cls, jstring note) {
    logs(env, cat(env, (*env)->NewStringUTF(env, "nativeGlobalNote "), note));
}

JNIEXPORT jstring JNICALL Java_com_nortanix_PlanetX_Main_nativeGetConfigString(JNIEnv *env, jclass cls, jstring key) {
    logs(env, cat(env, (*env)->NewStringUTF(env, "nativeGetConfigString "), key));
    return NULL;
}

JNIEXPORT void JNICALL Java_com_nortanix_PlanetX_Main_nativeDownloadExpansionFiles(JNIEnv *env, jclass cls) {
    logc(env, "nativeDownloadExpansionFiles");
}

JNIEXPORT void JNICALL Java_com_nortanix_PlanetX_Main_nativeOnStop(JNIEnv *env, jclass cls) {
    logc(env, "nativeOnStop");
}

JNIEXPORT void JNICALL Java_com_nortanix_PlanetX_Main_nativeOnStart(JNIEnv *env, jclass cls) {
    logc(env, "nativeOnStart");
}

JNIEXPORT void JNICALL Java_com_nortanix_PlanetX_Main_nativeDestroy(JNIEnv *env, jclass cls) {
    logc(env, "nativeDestroy");
}

JNIEXPORT void JNICALL Java_com_nortanix_PlanetX_Main_00024VideoRender_movieDidEnd(JNIEnv *env, jobject self, jint textureId) {
    jclass i = (*env)->FindClass(env, "java/lang/Integer");
    jobject boxed = (*env)->CallStaticObjectMethod(env, i,
        (*env)->GetStaticMethodID(env, i, "valueOf", "(I)Ljava/lang/Integer;"), textureId);
    logs(env, cat(env, (*env)->NewStringUTF(env, "movieDidEnd "), boxed));
}
