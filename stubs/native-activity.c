/*
 * Stand-in for the game engine, libnative-activity. It implements every native method that
 * JNexusInterface, JNexusSurfaceView, MobclixAdManager and OpenfeintManager declare, prints each
 * call with its arguments on one line and keeps those lines until com.allatia.stub.Engine.take()
 * reads them. Input counts as consumed (1) once androidinit has run. A launch (onCreate's
 * androidsetscreentype) begins a new engine, as the real process is ended on each onDestroy.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char *lines;
static size_t used, size;
static int started;

static void record(const char *format, ...)
{
    char line[512];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line - 1, format, args);
    va_end(args);
    strcat(line, "\n");
    fprintf(stderr, "engine: %s", line);
    size_t length = strlen(line);
    if (used + length + 1 > size) {
        size = 2 * (used + length + 1);
        lines = realloc(lines, size);
    }
    memcpy(lines + used, line, length + 1);
    used += length;
}

static const char *yes(jboolean value) { return value ? "true" : "false"; }

static jint mouse(float x, float y, int action, int pointer)
{
    record("androidmouseinput(%g, %g, %d, %d)", x, y, action, pointer);
    return started;
}

static jint key(int keycode, int action)
{
    record("androidkeyinput(%d, %d)", keycode, action);
    return started;
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_androidsetscreentype(JNIEnv *env, jclass c, jint type)
{
    started = 0;
    record("androidsetscreentype(%d)", type);
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_androidinit(JNIEnv *env, jclass c, jint width, jint height)
{
    started = 1;
    record("androidinit(%d, %d)", width, height);
}

/* Each frame asks the activity for the screen's size, as the engine does. */
JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_androidnativeloop(JNIEnv *env, jclass c, jobject jnexus)
{
    jclass type = (*env)->GetObjectClass(env, jnexus);
    jint width = (*env)->CallIntMethod(env, jnexus, (*env)->GetMethodID(env, type, "GetScreenWidth", "()I"));
    jint height = (*env)->CallIntMethod(env, jnexus, (*env)->GetMethodID(env, type, "GetScreenHeight", "()I"));
    record("androidnativeloop(%dx%d)", width, height);
}

JNIEXPORT void JNICALL Java_com_allatia_JNexusInterface_refreshbitmaps(JNIEnv *env, jclass c)
{
    record("refreshbitmaps()");
}

JNIEXPORT jint JNICALL Java_com_allatia_JNexusInterface_androidmouseinput(JNIEnv *env, jclass c, jfloat x, jfloat y, jint action, jint pointer)
{
    return mouse(x, y, action, pointer);
}

JNIEXPORT jint JNICALL Java_com_allatia_JNexusInterface_androidkeyinput(JNIEnv *env, jclass c, jint keycode, jint action)
{
    return key(keycode, action);
}

JNIEXPORT jint JNICALL Java_com_allatia_JNexusSurfaceView_androidmouseinput(JNIEnv *env, jclass c, jfloat x, jfloat y, jint action, jint pointer)
{
    return mouse(x, y, action, pointer);
}

JNIEXPORT jint JNICALL Java_com_allatia_JNexusSurfaceView_androidkeyinput(JNIEnv *env, jclass c, jint keycode, jint action)
{
    return key(keycode, action);
}

JNIEXPORT void JNICALL Java_com_allatia_MobclixAdManager_updatereadystate(JNIEnv *env, jclass c, jint ad, jboolean ready)
{
    record("updatereadystate(%d, %s)", ad, yes(ready));
}

JNIEXPORT void JNICALL Java_com_allatia_MobclixAdManager_updateanimatingstate(JNIEnv *env, jclass c, jint ad, jboolean animating)
{
    record("updateanimatingstate(%d, %s)", ad, yes(animating));
}

JNIEXPORT void JNICALL Java_com_allatia_MobclixAdManager_updateiswatchingfullscreen(JNIEnv *env, jclass c, jboolean watching)
{
    record("updateiswatchingfullscreen(%s)", yes(watching));
}

JNIEXPORT void JNICALL Java_com_allatia_OpenfeintManager_updateavailability(JNIEnv *env, jclass c, jboolean available)
{
    record("updateavailability(%s)", yes(available));
}

JNIEXPORT void JNICALL Java_com_allatia_OpenfeintManager_updateauthentication(JNIEnv *env, jclass c, jboolean authenticated)
{
    record("updateauthentication(%s)", yes(authenticated));
}

JNIEXPORT jstring JNICALL Java_com_allatia_stub_Engine_take(JNIEnv *env, jclass c)
{
    jstring taken = (*env)->NewStringUTF(env, lines ? lines : "");
    used = 0;
    if (lines) lines[0] = 0;
    return taken;
}
