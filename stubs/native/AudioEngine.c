/*
 * Stands in for the vendor's libAudioEngine.so, the JNI side of
 * com.meldelin.app.lib.audioengine.impl.AudioEngineManager, over speexdsp: noise suppression
 * (speex preprocessor), echo cancelling (speex echo canceller, far end given by bufferFarend),
 * and voice activity detection (speex preprocessor VAD).
 * Frames are 10 ms (fs / 100 samples, 160 at 16 kHz). Return codes as the Java side documents:
 * 0 done, -1 failed (also when the module was not created); aecmProc returns the sample count;
 * vadProc -1 error, 0 no voice, 1 voice.
 */
#include <jni.h>
#include <pthread.h>
#include <speex/speex_echo.h>
#include <speex/speex_preprocess.h>

#define FN(name) Java_com_meldelin_app_lib_audioengine_impl_AudioEngineManager_##name
#define VAD_RATE 16000

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static SpeexPreprocessState *ns, *vad;
static SpeexEchoState *aec;
static int ns_frame, aec_frame, vad_frame;

JNIEXPORT jint JNICALL FN(createNsProc)(JNIEnv *env, jobject thiz, jint fs)
{
    int on = 1;
    pthread_mutex_lock(&lock);
    if (ns)
        speex_preprocess_state_destroy(ns);
    ns_frame = fs / 100;
    ns = speex_preprocess_state_init(ns_frame, fs);
    if (ns)
        speex_preprocess_ctl(ns, SPEEX_PREPROCESS_SET_DENOISE, &on);
    pthread_mutex_unlock(&lock);
    return ns ? 0 : -1;
}

JNIEXPORT jint JNICALL FN(nsProc)(JNIEnv *env, jobject thiz, jfloatArray in, jfloatArray out)
{
    int ret = -1;
    pthread_mutex_lock(&lock);
    int n = (*env)->GetArrayLength(env, in);
    if (ns && n == ns_frame && (*env)->GetArrayLength(env, out) >= n) {
        float f[n];
        spx_int16_t s[n];
        (*env)->GetFloatArrayRegion(env, in, 0, n, f);
        for (int i = 0; i < n; i++)
            s[i] = f[i] > 32767 ? 32767 : f[i] < -32768 ? -32768 : (spx_int16_t)f[i];
        speex_preprocess_run(ns, s);
        for (int i = 0; i < n; i++)
            f[i] = s[i];
        (*env)->SetFloatArrayRegion(env, out, 0, n, f);
        ret = 0;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL FN(releaseNsProc)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    int ret = ns ? 0 : -1;
    if (ns)
        speex_preprocess_state_destroy(ns);
    ns = NULL;
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL FN(createAecmProc)(JNIEnv *env, jobject thiz, jint fs)
{
    pthread_mutex_lock(&lock);
    if (aec)
        speex_echo_state_destroy(aec);
    aec_frame = fs / 100;
    aec = speex_echo_state_init(aec_frame, fs / 4); /* 250 ms echo tail */
    if (aec)
        speex_echo_ctl(aec, SPEEX_ECHO_SET_SAMPLING_RATE, &fs);
    pthread_mutex_unlock(&lock);
    return aec ? 0 : -1;
}

/* The far end (what is played) is queued and matched against the next captured frames. */
JNIEXPORT jint JNICALL FN(bufferFarend)(JNIEnv *env, jobject thiz, jshortArray data, jint size)
{
    int ret = -1;
    pthread_mutex_lock(&lock);
    if (aec && size > 0 && size % aec_frame == 0) {
        spx_int16_t s[size];
        (*env)->GetShortArrayRegion(env, data, 0, size, s);
        for (int i = 0; i < size; i += aec_frame)
            speex_echo_playback(aec, s + i);
        ret = 0;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

/* Cancels the echo in the noise-suppressed frame (the raw one when no clean frame is given). */
JNIEXPORT jint JNICALL FN(aecmProc)(JNIEnv *env, jobject thiz, jshortArray noisy, jshortArray clean,
                                    jshortArray out, jint size)
{
    int ret = -1;
    pthread_mutex_lock(&lock);
    if (aec && size > 0 && size % aec_frame == 0) {
        spx_int16_t in[size], res[size];
        (*env)->GetShortArrayRegion(env, clean ? clean : noisy, 0, size, in);
        for (int i = 0; i < size; i += aec_frame)
            speex_echo_capture(aec, in + i, res + i);
        (*env)->SetShortArrayRegion(env, out, 0, size, res);
        ret = size;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL FN(releaseAecmProc)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    int ret = aec ? 0 : -1;
    if (aec)
        speex_echo_state_destroy(aec);
    aec = NULL;
    pthread_mutex_unlock(&lock);
    return ret;
}

/* The detector is built on the first vadProc, for the frame size it gets (16 kHz audio). */
static int vad_created;

JNIEXPORT jint JNICALL FN(createVadProc)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    vad_created = 1;
    pthread_mutex_unlock(&lock);
    return 0;
}

/* mode 0..3: the higher, the surer the detector must be that it hears a voice. */
JNIEXPORT jint JNICALL FN(vadProc)(JNIEnv *env, jobject thiz, jshortArray data, jint size, jint mode)
{
    int ret = -1, on = 1, start = 35 + 15 * (mode < 0 ? 0 : mode > 3 ? 3 : mode), cont = start - 15;
    pthread_mutex_lock(&lock);
    if (vad_created && size > 0) {
        if (vad && vad_frame != size) {
            speex_preprocess_state_destroy(vad);
            vad = NULL;
        }
        if (!vad) {
            vad_frame = size;
            vad = speex_preprocess_state_init(size, VAD_RATE);
            speex_preprocess_ctl(vad, SPEEX_PREPROCESS_SET_VAD, &on);
        }
        speex_preprocess_ctl(vad, SPEEX_PREPROCESS_SET_PROB_START, &start);
        speex_preprocess_ctl(vad, SPEEX_PREPROCESS_SET_PROB_CONTINUE, &cont);
        spx_int16_t s[size];
        (*env)->GetShortArrayRegion(env, data, 0, size, s);
        ret = speex_preprocess_run(vad, s) ? 1 : 0;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL FN(releaseVadProc)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    int ret = vad_created ? 0 : -1;
    if (vad)
        speex_preprocess_state_destroy(vad);
    vad = NULL;
    vad_created = 0;
    pthread_mutex_unlock(&lock);
    return ret;
}
