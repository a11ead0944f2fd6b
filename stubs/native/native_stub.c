/*
 * Stand-in for the app's native libraries `libsa.so` and `libnative-lib.so`, whose code is not
 * available. build/prepare.py compiles this file with gcc into target/native/libsa.so and
 * target/native/libnative-lib.so, where System.loadLibrary finds them (java.library.path).
 *
 * It answers the three JNI functions the app declares with values of its own:
 * - com.code.data.utils.EncryptUtils.getEncK(): a fixed local key; strings the app carries
 *   encrypted with the original key stay unreadable, which is expected.
 * - com.code.app.view.main.utils.AppAssetsManager.getVal(section, key, obfuscate): the reward
 *   file password/salt ("rwp"/"rws") of this stand-in, and ad ids of its own for the ad networks
 *   the app names ("<network>_app_id", "<network>_<placement>_id", e.g. "admob_rewarded_id" gives
 *   "stand-in-admob_rewarded_id"; the ad SDK stand-ins answer every load with no fill); NULL for
 *   every other key.
 * - AppAssetsManager.getAll(section, obfuscate): a new java.util.HashMap of those ad ids.
 * - com.code.data.net.TwitchAPI.getCid/getCs/getCidKC/getCsKC/getSocialCid/getSocialCs(): Twitch
 *   client ids and secrets of this stand-in, Base64-encoded as the app expects (no real
 *   credentials).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static const char *STAND_IN_ENC_KEY = "stand-in-native-key";

JNIEXPORT jstring JNICALL
Java_com_code_data_utils_EncryptUtils_getEncK(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    return (*env)->NewStringUTF(env, STAND_IN_ENC_KEY);
}

static const char *AD_NETWORKS[] = {"admob", "applovin", "adcolony"};
static const char *AD_PLACEMENTS[] = {"app", "banner", "interstitial", "native", "native_banner",
                                      "native_exit", "rewarded", "banner_lazy", "open_app"};
#define COUNT(a) (sizeof(a) / sizeof((a)[0]))

/* Writes the stand-in ad id key "<network>_<placement>_id" number i into key; 0 past the last. */
static int ad_id_key(size_t i, char *key, size_t size)
{
    if (i >= COUNT(AD_NETWORKS) * COUNT(AD_PLACEMENTS)) {
        return 0;
    }
    snprintf(key, size, "%s_%s_id", AD_NETWORKS[i / COUNT(AD_PLACEMENTS)], AD_PLACEMENTS[i % COUNT(AD_PLACEMENTS)]);
    return 1;
}

static const char *stand_in_value(const char *key)
{
    static char ad_id[96];
    char candidate[64];
    if (strcmp(key, "rwp") == 0) {
        return "stand-in-reward-password";
    }
    if (strcmp(key, "rws") == 0) {
        return "stand-in-reward-salt";
    }
    for (size_t i = 0; ad_id_key(i, candidate, sizeof(candidate)); i++) {
        if (strcmp(key, candidate) == 0) {
            snprintf(ad_id, sizeof(ad_id), "stand-in-%s", candidate);
            return ad_id;
        }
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
    jmethodID put = (*env)->GetMethodID(env, mapClass, "put",
                                        "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    if (init == NULL || put == NULL) {
        return NULL;
    }
    jobject map = (*env)->NewObject(env, mapClass, init);
    char key[64];
    for (size_t i = 0; map != NULL && ad_id_key(i, key, sizeof(key)); i++) {
        jstring k = (*env)->NewStringUTF(env, key);
        jstring v = (*env)->NewStringUTF(env, stand_in_value(key));
        (*env)->CallObjectMethod(env, map, put, k, v);
        (*env)->DeleteLocalRef(env, k);
        (*env)->DeleteLocalRef(env, v);
    }
    return map;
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
