/* Stand-in for libjniproxy, the game engine behind jp.obririx.mfcsp.proxy.Native: every native
 * method exists, prints its call and arguments on stderr, and returns the plainest value. The same
 * lines are kept in memory for a reader of the engine's log (EngineLog.take). */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define N(name) Java_jp_obririx_mfcsp_proxy_Native_##name
#define LOG(...) record(__VA_ARGS__)
#define LOG_MAX (1 << 20)

static char logbuf[LOG_MAX];
static size_t loglen;
static pthread_mutex_t loglock = PTHREAD_MUTEX_INITIALIZER;

static void record(const char *format, ...) {
    char line[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    fprintf(stderr, "jniproxy: %s\n", line);
    fflush(stderr);
    pthread_mutex_lock(&loglock);
    size_t n = strlen(line);
    if (loglen + n + 2 > LOG_MAX) loglen = 0;
    memcpy(logbuf + loglen, line, n);
    logbuf[loglen + n] = '\n';
    loglen += n + 1;
    logbuf[loglen] = 0;
    pthread_mutex_unlock(&loglock);
}

/* The calls logged since the last take, one a line. */
JNIEXPORT jstring JNICALL Java_jp_obririx_mfcsp_proxy_EngineLog_take(JNIEnv *e, jclass c) {
    pthread_mutex_lock(&loglock);
    jstring lines = (*e)->NewStringUTF(e, logbuf);
    loglen = 0;
    logbuf[0] = 0;
    pthread_mutex_unlock(&loglock);
    return lines;
}
#define V0(name) JNIEXPORT void JNICALL N(name)(JNIEnv *e, jclass c) { LOG(#name "()"); }
#define V1(name) JNIEXPORT void JNICALL N(name)(JNIEnv *e, jclass c, jint a) { LOG(#name "(%d)", a); }
#define V4(name) JNIEXPORT void JNICALL N(name)(JNIEnv *e, jclass c, jint a, jint b, jint d, jint f) { LOG(#name "(%d,%d,%d,%d)", a, b, d, f); }
#define VS(name) JNIEXPORT void JNICALL N(name)(JNIEnv *e, jclass c, jstring s) { \
    const char *t = s ? (*e)->GetStringUTFChars(e, s, NULL) : NULL; LOG(#name "(%s)", t ? t : "null"); \
    if (t) (*e)->ReleaseStringUTFChars(e, s, t); }
#define VIS(name) JNIEXPORT void JNICALL N(name)(JNIEnv *e, jclass c, jint i, jstring s) { \
    const char *t = s ? (*e)->GetStringUTFChars(e, s, NULL) : NULL; LOG(#name "(%d,%s)", i, t ? t : "null"); \
    if (t) (*e)->ReleaseStringUTFChars(e, s, t); }
#define Z1(name) JNIEXPORT jboolean JNICALL N(name)(JNIEnv *e, jclass c, jint a) { LOG(#name "(%d)", a); return JNI_TRUE; }

V1(authTrialDidFinish) V1(chgBannerDisplayStatus) V1(chgInitSuccessStatus) V1(chgListDisplayStatus)
V1(chgUnreadNum) V0(connectionDidFinishLoading) VIS(didFailWithError) V1(didReceiveResponse)
V1(displayErrorDlg) V4(initWithFrame) V0(mainloop) V4(onSurfaceChanged) V0(onSurfaceCreated)
V1(willDismissWithButtonIndex) VS(Init) V0(Quit) Z1(textFieldShouldBeginEditing) Z1(textFieldShouldReturn)
V1(textFieldDidBeginEditing) V1(textFieldDidEndEditing) V0(willPresentAlertView)
V0(applicationDidFinishLaunching) V0(applicationWillResignActive) V0(applicationDidBecomeActive)
V0(applicationWillTerminate) V0(applicationDidReceiveMemoryWarning) VS(purchaseDidFinish)
VIS(purchaseDidFailWithError) VS(setDeviceToken) VS(productsRequestDidReceiveResponse)
V0(webViewWillDisappearWithSuccessfulLogin) V0(webViewWillDisappearWithFailedLogin) V0(webViewWillAppear)
V0(webViewWillDisappear) V0(webViewDidTimeout)

JNIEXPORT void JNICALL N(handleTap)(JNIEnv *e, jclass c, jint p, jint x, jint y) { LOG("handleTap(%d,%d,%d)", p, x, y); }
JNIEXPORT void JNICALL N(didReceiveData)(JNIEnv *e, jclass c, jbyteArray b) { LOG("didReceiveData(%d bytes)", b ? (*e)->GetArrayLength(e, b) : -1); }
JNIEXPORT jboolean JNICALL N(DebugBuild)(JNIEnv *e, jclass c) { LOG("DebugBuild()"); return JNI_FALSE; }
JNIEXPORT jboolean JNICALL N(textFieldShouldChangeCharactersInRange)(JNIEnv *e, jclass c, jint i, jint a, jint b, jstring s) {
    const char *t = s ? (*e)->GetStringUTFChars(e, s, NULL) : NULL;
    LOG("textFieldShouldChangeCharactersInRange(%d,%d,%d,%s)", i, a, b, t ? t : "null");
    if (t) (*e)->ReleaseStringUTFChars(e, s, t);
    return JNI_TRUE;
}
