/* Stand-in for libkiwiapp, which gives the Kiwi SDK its settings. The platform server is the local
 * stand-in (stubs/java/jp/draviria/stub/PlatformServer.java): its base URL is the system property
 * kiwi.server (default http://127.0.0.1:18080). No real consumer key or secret is held here: the
 * stand-in's own values come from kiwi.consumerKey / kiwi.consumerSecret. */
#include <jni.h>

#define K(name) Java_jp_draviria_android_sdk_KiwiBase_##name

static jstring property(JNIEnv *e, const char *key, const char *def) {
    jclass sys = (*e)->FindClass(e, "java/lang/System");
    jmethodID get = (*e)->GetStaticMethodID(e, sys, "getProperty", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*e)->CallStaticObjectMethod(e, sys, get, (*e)->NewStringUTF(e, key), (*e)->NewStringUTF(e, def));
}

#define SERVER(e) property(e, "kiwi.server", "http://127.0.0.1:18080")
JNIEXPORT jstring JNICALL K(getAppDir)(JNIEnv *e, jclass c) { return property(e, "kiwi.appDir", "mfcsp"); }
JNIEXPORT jstring JNICALL K(getAppId)(JNIEnv *e, jclass c) { return property(e, "kiwi.appId", "1001"); }
JNIEXPORT jstring JNICALL K(getConsumerKey)(JNIEnv *e, jclass c) { return property(e, "kiwi.consumerKey", "local"); }
JNIEXPORT jstring JNICALL K(getConsumerSecret)(JNIEnv *e, jclass c) { return property(e, "kiwi.consumerSecret", "local"); }
JNIEXPORT jstring JNICALL K(getCookieDomainIrlb)(JNIEnv *e, jclass c) { return property(e, "kiwi.cookieDomain", "127.0.0.1"); }
JNIEXPORT jstring JNICALL K(getCookieDomainPf)(JNIEnv *e, jclass c) { return property(e, "kiwi.cookieDomain", "127.0.0.1"); }
JNIEXPORT jstring JNICALL K(getDomain)(JNIEnv *e, jclass c) { return SERVER(e); }
JNIEXPORT jstring JNICALL K(getDomainSslApi)(JNIEnv *e, jclass c) { return SERVER(e); }
JNIEXPORT jstring JNICALL K(getDomainSslAuth)(JNIEnv *e, jclass c) { return SERVER(e); }
JNIEXPORT jstring JNICALL K(getFlagOfForceAuthDomainForSSL)(JNIEnv *e, jclass c) { return (*e)->NewStringUTF(e, "0"); }
JNIEXPORT jstring JNICALL K(getReleaseEnv)(JNIEnv *e, jclass c) { return (*e)->NewStringUTF(e, "0"); }
