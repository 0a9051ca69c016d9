/*
 * Stands in for the vendor's libg726-jni.so, the JNI side of com.meldelin.app.lib.g726.G726Jni,
 * over spandsp. G.726 at 32 kbit/s (4 bits a sample): the callers turn 80 codec bytes into 320 PCM
 * bytes (160 samples of 16-bit PCM, 20 ms at the 8 kHz the recorder uses for this codec).
 * Codes are packed as RFC 3551 does (first sample in the low nibble).
 * The recorder never calls init(), so each direction starts its state on first use.
 */
#include <jni.h>
#include <pthread.h>
#include <spandsp.h>

#define FN(name) Java_com_meldelin_app_lib_g726_G726Jni_##name
#define BIT_RATE 32000

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static g726_state_t *encoder, *decoder;

static g726_state_t *state(g726_state_t **s)
{
    if (!*s)
        *s = g726_init(NULL, BIT_RATE, G726_ENCODING_LINEAR, G726_PACKING_RIGHT);
    return *s;
}

JNIEXPORT jint JNICALL FN(init)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    int ok = state(&encoder) && state(&decoder);
    pthread_mutex_unlock(&lock);
    return ok ? 0 : -1;
}

/* Returns the PCM bytes written. */
JNIEXPORT jint JNICALL FN(g726ToPcm)(JNIEnv *env, jobject thiz, jbyteArray g726, jint size, jbyteArray pcm)
{
    int cap = (*env)->GetArrayLength(env, pcm) / 2;
    if (size > cap / 2)
        size = cap / 2; /* two samples a byte */
    uint8_t in[size > 0 ? size : 1];
    int16_t out[2 * (size > 0 ? size : 1)];
    (*env)->GetByteArrayRegion(env, g726, 0, size, (jbyte *)in);
    pthread_mutex_lock(&lock);
    int n = state(&decoder) ? g726_decode(decoder, out, in, size) : -1;
    pthread_mutex_unlock(&lock);
    if (n < 0)
        return -1;
    (*env)->SetByteArrayRegion(env, pcm, 0, n * 2, (jbyte *)out);
    return n * 2;
}

/* Returns the G.726 bytes written. */
JNIEXPORT jint JNICALL FN(pcmToG726)(JNIEnv *env, jobject thiz, jbyteArray pcm, jint size, jbyteArray g726)
{
    int samples = size / 2, cap = (*env)->GetArrayLength(env, g726);
    if (samples > cap * 2)
        samples = cap * 2;
    int16_t in[samples > 0 ? samples : 1];
    uint8_t out[samples / 2 + 1];
    (*env)->GetByteArrayRegion(env, pcm, 0, samples * 2, (jbyte *)in);
    pthread_mutex_lock(&lock);
    int n = state(&encoder) ? g726_encode(encoder, out, in, samples) : -1;
    pthread_mutex_unlock(&lock);
    if (n < 0)
        return -1;
    (*env)->SetByteArrayRegion(env, g726, 0, n, (jbyte *)out);
    return n;
}

JNIEXPORT void JNICALL FN(exit)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    if (encoder)
        g726_free(encoder);
    if (decoder)
        g726_free(decoder);
    encoder = decoder = NULL;
    pthread_mutex_unlock(&lock);
}
