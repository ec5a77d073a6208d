/*
 * Stand-in for the game's native engine and renderer (libsanelane). It draws nothing: it keeps
 * what the Java side hands it (textures, font, surface size, mute, scores) and plays a run by
 * simple rules. A run starts in the middle of three lanes and goes 1 m a frame unless paused,
 * with one more flag for each full 100 m. A swipe left or right changes lane, and a swipe off the
 * road crashes: the run ends and the engine calls Play.disablePause, MusicManager.endMusicStart
 * and Play.gameOver. A swipe up starts a power-up that lasts 50 frames; a crash, a reset or a
 * cleared run ends a power-up that is still on, with its music.
 */
#include <jni.h>

#include "com_dalrerio_sanelane_DemoGLSurfaceView.h"
#include "com_dalrerio_sanelane_DemoRenderer.h"
#include "com_dalrerio_sanelane_Home.h"
#include "com_dalrerio_sanelane_MusicManager.h"

#define TEXTURE_SLOTS 32
#define LANES 3
#define POWER_FRAMES 50
#define METRES_PER_FLAG 100

enum { SWIPE_UP = 0, SWIPE_DOWN = 1, SWIPE_LEFT = 2, SWIPE_RIGHT = 3 };

static jclass playClass, musicClass;

static struct {
    int textureWidth[TEXTURE_SLOTS], textureHeight[TEXTURE_SLOTS];
    int fontLength;
    int width, height;
    int muted;
    int hiScore, friendScores;
    int buttonSounds;
} engine;

static struct {
    int running, paused;
    int car, road, lowDpi;
    int lane, distance, flags;
    int powerFrames;
} run;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
        return JNI_ERR;
    playClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/dalrerio/sanelane/Play"));
    musicClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/dalrerio/sanelane/MusicManager"));
    return JNI_VERSION_1_6;
}

static void callStatic(JNIEnv *env, jclass cls, const char *name) {
    (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, name, "()V"));
}

static void endPower(JNIEnv *env) {
    if (run.powerFrames > 0)
        callStatic(env, musicClass, "powerMusicStop");
    run.powerFrames = 0;
}

static void crash(JNIEnv *env) {
    run.running = 0;
    endPower(env);
    callStatic(env, playClass, "disablePause");
    callStatic(env, musicClass, "endMusicStart");
    (*env)->CallStaticVoidMethod(env, playClass,
            (*env)->GetStaticMethodID(env, playClass, "gameOver", "(FI)V"),
            (jfloat) run.distance, (jint) run.flags);
}

/* DemoGLSurfaceView */

JNIEXPORT void JNICALL Java_com_dalrerio_sanelane_DemoGLSurfaceView_nativeReset(JNIEnv *env, jclass cls,
        jint carType, jint road, jint isFlag, jint totalGamesPlayed, jint isLowDpi) {
    run.running = 1;
    run.paused = 0;
    run.car = carType;
    run.road = road;
    run.lowDpi = isLowDpi;
    run.lane = LANES / 2;
    run.distance = 0;
    run.flags = isFlag;
    endPower(env);
    callStatic(env, playClass, "enablePause");
}

JNIEXPORT void JNICALL Java_com_dalrerio_sanelane_DemoGLSurfaceView_nativeCleanPrevGame(JNIEnv *env, jclass cls) {
    run.running = 0;
    endPower(env);
}

JNIEXPORT void JNICALL Java_com_dalrerio_sanelane_DemoGLSurfaceView_nativePause(JNIEnv *env, jclass cls) {
    run.paused = 1;
}

JNIEXPORT void JNICALL Java_com_dalrerio_sanelane_DemoGLSurfaceView_nativeResume(JNIEnv *env, jclass cls) {
    run.paused = 0;
}

JNIEXPORT void JNICALL Java_com_dalrerio_sanelane_DemoGLSurfaceView_nativeTouchUP(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_dalrerio_sanelane_DemoGLSurfaceView_nativeTouchMove(JNIEnv *env, jclass cls, jint dir) {
    if (!run.running || run.paused)
        return;
    switch (dir) {
    case SWIPE_UP:
        run.powerFrames = POWER_FRAMES;
        callStatic(env, musicClass, "powerMusicStart");
        break;
    case SWIPE_LEFT:
    case SWIPE_RIGHT:
        run.lane += dir == SWIPE_LEFT ? -1 : 1;
        if (run.lane < 0 || run.lane >= LANES)
            crash(env);
        break;
    }
}

/* DemoRenderer */

JNIEXPORT void JNICALL Java_com_dalrerio_sanelane_DemoRenderer_setTexture(JNIEnv *env, jclass cls,
        jbyteArray tex, jint width, jint height, jint slot) {
    if (slot < 0 || slot >= TEXTURE_SLOTS || (*env)->GetArrayLength(env, tex) < width * height * 4)
        return;
    engine.textureWidth[slot] = width;
    engine.textureHeight[slot] = height;
}

JNIEXPORT void JNICALL Java_com_dalrerio_sanelane_DemoRenderer_nativeInit(JNIEnv *env, jclass cls, jint width, jint height) {
    engine.width = width;
    engine.height = height;
}

JNIEXPORT void JNICALL Java_com_dalrerio_sanelane_DemoRenderer_nativeResize(JNIEnv *env, jclass cls, jint w, jint h) {
    engine.width = w;
    engine.height = h;
}

JNIEXPORT void JNICALL Java_com_dalrerio_sanelane_DemoRenderer_setFont(JNIEnv *env, jclass cls, jbyteArray bi, jint length) {
    engine.fontLength = length;
}

JNIEXPORT void JNICALL Java_com_dalrerio_sanelane_DemoRenderer_nativeRender(JNIEnv *env, jclass cls) {
    if (!run.running || run.paused)
        return;
    run.distance++;
    if (run.distance % METRES_PER_FLAG == 0)
        run.flags++;
    if (run.powerFrames > 0 && --run.powerFrames == 0)
        callStatic(env, musicClass, "powerMusicStop");
}

/* Home */

JNIEXPORT void JNICALL Java_com_dalrerio_sanelane_Home_nativeSetFriendsScore(JNIEnv *env, jclass cls,
        jint numScores, jobjectArray scoreList) {
    engine.friendScores = numScores;
}

JNIEXPORT void JNICALL Java_com_dalrerio_sanelane_Home_nativeSetHiScores(JNIEnv *env, jclass cls, jint score) {
    engine.hiScore = score;
}

/* MusicManager */

JNIEXPORT void JNICALL Java_com_dalrerio_sanelane_MusicManager_nativeSetMute(JNIEnv *env, jclass cls, jint flag) {
    engine.muted = flag;
}

JNIEXPORT void JNICALL Java_com_dalrerio_sanelane_MusicManager_nativePlayButtonSound(JNIEnv *env, jclass cls) {
    if (!engine.muted)
        engine.buttonSounds++;
}
