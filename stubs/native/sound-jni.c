/* Stand-in for libsound-jni, the native sound-effect and adpcm players behind
 * com.raldeza.soundlib.Sound. No audio device here: it accepts every call, keeps each port's
 * state and reports a playing port's position as advancing, so Sound sees plays run. */
#include <jni.h>

#define S(name) Java_com_raldeza_soundlib_Sound_##name
#define PORTS 16
static int position[PORTS], playing[PORTS];

static int valid(jint port) { return port >= 0 && port < PORTS; }

JNIEXPORT void JNICALL S(CreateEngine)(JNIEnv *e, jclass c) {}
JNIEXPORT void JNICALL S(Shutdown)(JNIEnv *e, jclass c) {}
JNIEXPORT void JNICALL S(SetAssetManager)(JNIEnv *e, jclass c, jobject m) {}
JNIEXPORT void JNICALL S(ReleaseAssetManager)(JNIEnv *e, jclass c) {}
JNIEXPORT void JNICALL S(LoadOneSE)(JNIEnv *e, jclass c, jint id, jstring p, jint off, jint size) {}
JNIEXPORT void JNICALL S(PlaySE)(JNIEnv *e, jclass c, jint id, jint port, jfloat vol, jint ls, jint le,
                                 jdouble pitch, jint a, jint b, jfloat f, jint d) {
    if (valid(port)) { position[port] = 0; playing[port] = 1; }
}
JNIEXPORT jint JNICALL S(GetPositionSE)(JNIEnv *e, jclass c, jint port) {
    if (!valid(port)) return 0;
    if (playing[port]) position[port]++;
    return position[port];
}
JNIEXPORT void JNICALL S(SetStoppedSE)(JNIEnv *e, jclass c, jint port) { if (valid(port)) { playing[port] = 0; position[port] = 0; } }
JNIEXPORT void JNICALL S(SetPausedSE)(JNIEnv *e, jclass c, jint port) { if (valid(port)) playing[port] = 0; }
JNIEXPORT void JNICALL S(SetPlayingSE)(JNIEnv *e, jclass c, jint port) { if (valid(port)) playing[port] = 1; }
JNIEXPORT jboolean JNICALL S(CreateAssetAudioPlayer)(JNIEnv *e, jclass c, jstring p, jint port, jint t, jint r, jint tr, jint size) { return JNI_TRUE; }
JNIEXPORT jint JNICALL S(GetPositionAudioPlayer)(JNIEnv *e, jclass c, jint port) { return 0; }
JNIEXPORT void JNICALL S(SetPausedAssetAudioPlayer)(JNIEnv *e, jclass c, jint port) {}
JNIEXPORT void JNICALL S(SetPlayingAssetAudioPlayer)(JNIEnv *e, jclass c, jint port) {}
JNIEXPORT void JNICALL S(SetStoppedAssetAudioPlayer)(JNIEnv *e, jclass c, jint port) {}
JNIEXPORT void JNICALL S(SetVolumeAudioPlayer)(JNIEnv *e, jclass c, jint port, jint v) {}
JNIEXPORT void JNICALL S(initAdpcmPlayer)(JNIEnv *e, jclass c) {}
JNIEXPORT void JNICALL S(startAdpcmPlayer)(JNIEnv *e, jclass c, jstring p, jstring m, jint ls, jint le, jint mode) {}
JNIEXPORT void JNICALL S(stopAdpcmPlayer)(JNIEnv *e, jclass c) {}
JNIEXPORT void JNICALL S(pauseAdpcmPlayer)(JNIEnv *e, jclass c) {}
JNIEXPORT void JNICALL S(restartAdpcmPlayer)(JNIEnv *e, jclass c) {}
JNIEXPORT void JNICALL S(volumesetAdpcmPlayer)(JNIEnv *e, jclass c, jint v) {}
