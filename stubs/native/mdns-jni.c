/*
 * Stands in for the vendor's libmdns-jni.so, the JNI side of com.meldelin.mdns.MdnsHelper.
 * Finding the camera by mDNS is the device's part, so this reports the camera stand-in: the Java
 * system property "mdns.standin" or else the environment variable MDNS_STANDIN, "<devId>:<port>",
 * is announced once a discovery as "<devId>:00010002:127.0.0.1:<port>" through onDiscoverService,
 * from a thread of its own as a resolver would. With neither set nothing is found (no callback).
 * stopDiscoverService ends the discovery and calls onStopDiscoverService, which MdnsHelper waits
 * for before it discovers again.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_com_meldelin_mdns_MdnsHelper_##name

static JavaVM *jvm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_t thread;
static int running;

typedef struct {
    jobject helper;
    char value[256];
} Found;

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved)
{
    jvm = vm;
    return JNI_VERSION_1_6;
}

/* Reads "<devId>:<port>" and writes the announcement; returns 0 when nothing is set. */
static int standin(JNIEnv *env, char *out, size_t size)
{
    char conf[200] = "";
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "mdns.standin");
    jstring prop = (*env)->CallStaticObjectMethod(env, sys, get, key);
    if (prop) {
        const char *s = (*env)->GetStringUTFChars(env, prop, NULL);
        snprintf(conf, sizeof conf, "%s", s);
        (*env)->ReleaseStringUTFChars(env, prop, s);
    } else if (getenv("MDNS_STANDIN")) {
        snprintf(conf, sizeof conf, "%s", getenv("MDNS_STANDIN"));
    }
    char *colon = strrchr(conf, ':');
    if (!colon || colon == conf || !colon[1])
        return 0;
    *colon = 0;
    snprintf(out, size, "%s:00010002:127.0.0.1:%s", conf, colon + 1);
    return 1;
}

static void *announce(void *arg)
{
    Found *f = arg;
    JNIEnv *env;
    (*jvm)->AttachCurrentThread(jvm, (void **)&env, NULL);
    jmethodID cb = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, f->helper),
                                       "onDiscoverService", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, f->helper, cb, (*env)->NewStringUTF(env, f->value));
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionDescribe(env);
    (*env)->DeleteGlobalRef(env, f->helper);
    free(f);
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

/* Waits for the announcing thread, if any (a stop called from within its callback lets it end by
 * itself). Called with lock held. */
static void finish(void)
{
    if (running && pthread_equal(thread, pthread_self()))
        pthread_detach(thread);
    else if (running)
        pthread_join(thread, NULL);
    running = 0;
}

JNIEXPORT void JNICALL FN(init)(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL FN(uninit)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    finish();
    pthread_mutex_unlock(&lock);
}

/* Returns the announcement, or null when no camera is there. */
JNIEXPORT jstring JNICALL FN(discoverService)(JNIEnv *env, jobject thiz, jstring type)
{
    Found *f = malloc(sizeof(Found));
    if (!standin(env, f->value, sizeof f->value)) {
        free(f);
        return NULL;
    }
    jstring result = (*env)->NewStringUTF(env, f->value);
    f->helper = (*env)->NewGlobalRef(env, thiz);
    pthread_mutex_lock(&lock);
    finish();
    running = pthread_create(&thread, NULL, announce, f) == 0;
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jstring JNICALL FN(stopDiscoverService)(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    finish();
    pthread_mutex_unlock(&lock);
    jmethodID cb = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "onStopDiscoverService", "()V");
    (*env)->CallVoidMethod(env, thiz, cb);
    return NULL;
}
