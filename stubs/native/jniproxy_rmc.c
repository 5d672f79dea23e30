/* Stand-in for libjniproxy_rmc, the native half of the RMC score client (jp.jalletia.rmc). The
 * score server can't be had: each app call starts a request and checkConnectResult reports its
 * result code, as RmcWrapper's codes read them (check and init: 11, no competition; score: 10,
 * success). HTTP events that JavaUtilEvent hands in are counted and reported, then reset, in the message. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define R(name) Java_jp_jalletia_rmc_RMCManager_##name
#define E(name) Java_jp_jalletia_rmc_JavaUtilEvent_##name
#define RESULT_NONE 0
#define RESULT_NO_COMPE 11
#define RESULT_SCORE_SUCCESS 10

static int pending = RESULT_NONE;
static int http_status, http_bytes, http_finished, http_errors;

JNIEXPORT void JNICALL R(init)(JNIEnv *e, jclass c, jstring scheme) {}
JNIEXPORT void JNICALL R(quit)(JNIEnv *e, jclass c) {}
JNIEXPORT jint JNICALL R(appRegist)(JNIEnv *e, jclass c, jstring scheme) { return 0; }
JNIEXPORT jint JNICALL R(appCheck)(JNIEnv *e, jclass c, jstring a, jstring k, jstring o, jstring t, jstring u) { pending = RESULT_NO_COMPE; return 0; }
JNIEXPORT jint JNICALL R(appInit)(JNIEnv *e, jclass c, jstring a, jstring k, jstring o, jstring t, jstring u, jstring s, jstring i) { pending = RESULT_NO_COMPE; return 0; }
JNIEXPORT jint JNICALL R(appStart)(JNIEnv *e, jclass c, jstring a, jstring k, jstring o, jstring t, jstring u) { return 0; }
JNIEXPORT jint JNICALL R(appEnd)(JNIEnv *e, jclass c, jstring a, jstring k, jstring o, jstring t, jstring u, jstring p) { return 0; }
JNIEXPORT jint JNICALL R(appScore)(JNIEnv *e, jclass c, jstring a, jstring k, jstring o, jstring t, jstring u, jstring s) { pending = RESULT_SCORE_SUCCESS; return 0; }

JNIEXPORT jint JNICALL R(checkConnectResult)(JNIEnv *e, jclass c, jobject ret) {
    char message[128];
    jclass cls = (*e)->GetObjectClass(e, ret);
    snprintf(message, sizeof message, "http status=%d bytes=%d finished=%d errors=%d",
             http_status, http_bytes, http_finished, http_errors);
    (*e)->SetIntField(e, ret, (*e)->GetFieldID(e, cls, "result", "I"), pending);
    (*e)->SetObjectField(e, ret, (*e)->GetFieldID(e, cls, "message", "Ljava/lang/String;"), (*e)->NewStringUTF(e, message));
    pending = RESULT_NONE;
    http_status = http_bytes = http_finished = http_errors = 0;
    return 0;
}

JNIEXPORT jstring JNICALL R(encodeStringBlowFish)(JNIEnv *e, jclass c, jstring s, jboolean url) { return s; }
JNIEXPORT jstring JNICALL R(decodeStringBlowFish)(JNIEnv *e, jclass c, jstring s, jboolean url) { return s; }

JNIEXPORT void JNICALL E(eventHttpReceiveData)(JNIEnv *e, jclass c, jbyteArray data) { http_bytes += data ? (*e)->GetArrayLength(e, data) : 0; }
JNIEXPORT void JNICALL E(eventHttpResponce)(JNIEnv *e, jclass c, jint status) { http_status = status; }
JNIEXPORT void JNICALL E(eventHttpFinish)(JNIEnv *e, jclass c) { http_finished++; }
JNIEXPORT void JNICALL E(eventHttpError)(JNIEnv *e, jclass c, jstring title, jstring message) { http_errors++; }
