/*
 * Stand-in for the app's native libraries `libsa.so` and `libnative-lib.so`, whose code is not
 * available. build/prepare.py compiles this file with gcc into target/native/libsa.so and
 * target/native/libnative-lib.so, where System.loadLibrary finds them (java.library.path).
 *
 * It answers the three JNI functions the app declares with values of its own:
 * - com.code.data.utils.EncryptUtils.getEncK(): a fixed local key; strings the app carries
 *   encrypted with the original key stay unreadable, which is expected.
 * - com.code.app.view.main.utils.AppAssetsManager.getVal(section, key, obfuscate): the reward
 *   file password/salt ("rwp"/"rws") of this stand-in, NULL for every other key (no ad unit ids).
 * - AppAssetsManager.getAll(section, obfuscate): a new, empty java.util.HashMap (no ad units).
 * - com.code.data.net.TwitchAPI.getCid/getCs/getCidKC/getCsKC/getSocialCid/getSocialCs(): Twitch
 *   client ids and secrets of this stand-in, Base64-encoded as the app expects (no real
 *   credentials).
 */
#include <jni.h>
#include <string.h>

static const char *STAND_IN_ENC_KEY = "stand-in-native-key";

JNIEXPORT jstring JNICALL
Java_com_code_data_utils_EncryptUtils_getEncK(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    return (*env)->NewStringUTF(env, STAND_IN_ENC_KEY);
}

static const char *stand_in_value(const char *key)
{
    if (strcmp(key, "rwp") == 0) {
        return "stand-in-reward-password";
    }
    if (strcmp(key, "rws") == 0) {
        return "stand-in-reward-salt";
    }
    return NULL;
}

JNIEXPORT jstring JNICALL
Java_com_code_app_view_main_utils_AppAssetsManager_getVal(JNIEnv *env, jobject thiz, jstring section,
                                                          jstring key, jboolean obfuscate)
{
    (void) thiz;
    (void) section;
    (void) obfuscate;
    if (key == NULL) {
        return NULL;
    }
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    if (k == NULL) {
        return NULL;
    }
    const char *value = stand_in_value(k);
    (*env)->ReleaseStringUTFChars(env, key, k);
    return value == NULL ? NULL : (*env)->NewStringUTF(env, value);
}

JNIEXPORT jobject JNICALL
Java_com_code_app_view_main_utils_AppAssetsManager_getAll(JNIEnv *env, jobject thiz, jstring section,
                                                          jboolean obfuscate)
{
    (void) thiz;
    (void) section;
    (void) obfuscate;
    jclass mapClass = (*env)->FindClass(env, "java/util/HashMap");
    if (mapClass == NULL) {
        return NULL;
    }
    jmethodID init = (*env)->GetMethodID(env, mapClass, "<init>", "()V");
    if (init == NULL) {
        return NULL;
    }
    return (*env)->NewObject(env, mapClass, init);
}

/* TwitchAPI: Base64 of "stand-in-twitch-[kc-|social-]client-id|secret". */
#define TWITCH_VALUE(name, value)                                                     \
    JNIEXPORT jstring JNICALL Java_com_code_data_net_TwitchAPI_##name(JNIEnv *env, jobject thiz) \
    {                                                                                 \
        (void) thiz;                                                                  \
        return (*env)->NewStringUTF(env, value);                                      \
    }

TWITCH_VALUE(getCid, "c3RhbmQtaW4tdHdpdGNoLWNsaWVudC1pZA==")
TWITCH_VALUE(getCs, "c3RhbmQtaW4tdHdpdGNoLWNsaWVudC1zZWNyZXQ=")
TWITCH_VALUE(getCidKC, "c3RhbmQtaW4tdHdpdGNoLWtjLWNsaWVudC1pZA==")
TWITCH_VALUE(getCsKC, "c3RhbmQtaW4tdHdpdGNoLWtjLWNsaWVudC1zZWNyZXQ=")
TWITCH_VALUE(getSocialCid, "c3RhbmQtaW4tdHdpdGNoLXNvY2lhbC1jbGllbnQtaWQ=")
TWITCH_VALUE(getSocialCs, "c3RhbmQtaW4tdHdpdGNoLXNvY2lhbC1jbGllbnQtc2VjcmV0")
