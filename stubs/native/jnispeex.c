/*
 * Stand-in for the native library "jnispeex" (the JNI side of com.jieli.jlspeex.SpeexManager;
 * not available), over the codec in jlspeex.c (libjlspeex.so).
 *
 * Stream decoding: saveAudioSteam queues Speex bytes; decodeAudioStream(1) blocks, decoding each
 * whole frame as it arrives and handing the PCM to onDecodeStreamReceive(int, byte[]), until
 * decodeAudioStream(0) is called from another thread. Each stop request ends one decoding call
 * (frames already queued are decoded first, a partial frame is dropped). One stream at a time.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

typedef struct spx_dec spx_dec;   /* jlspeex.c */
spx_dec *spx_decoder_new(void);
int spx_frame_bytes(spx_dec *d);
int spx_decode_frame(spx_dec *d, const unsigned char *frame, unsigned char *pcm);
void spx_decoder_free(spx_dec *d);
int spx_encode_file(const char *in_path, const char *out_path);
int spx_decode_file(const char *in_path, const char *out_path);

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t wake = PTHREAD_COND_INITIALIZER;
static unsigned char *queue;
static int head, len, cap;        /* queued bytes are queue[head..len) */
static int stops;                 /* stop requests not yet taken by a decoding call */

static jmethodID receiver(JNIEnv *env, jobject self)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetMethodID(env, cls, "onDecodeStreamReceive", "(I[B)V");

    if (!m)
        (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, cls);
    return m;
}

typedef int (*file_job)(const char *, const char *);

static jint run_file_job(JNIEnv *env, jstring in, jstring out, file_job job)
{
    const char *i, *o;
    jint ret = -1;

    if (!in || !out)
        return -1;
    i = (*env)->GetStringUTFChars(env, in, NULL);
    o = (*env)->GetStringUTFChars(env, out, NULL);
    if (i && o)
        ret = job(i, o);
    if (i) (*env)->ReleaseStringUTFChars(env, in, i);
    if (o) (*env)->ReleaseStringUTFChars(env, out, o);
    return ret;
}

JNIEXPORT jint JNICALL
Java_com_jieli_jlspeex_SpeexManager_encodeAudioFile(JNIEnv *env, jobject self, jstring in, jstring out)
{
    return run_file_job(env, in, out, spx_encode_file);
}

JNIEXPORT jint JNICALL
Java_com_jieli_jlspeex_SpeexManager_decodeAudioFile(JNIEnv *env, jobject self, jstring in, jstring out)
{
    return run_file_job(env, in, out, spx_decode_file);
}

/* The callback is looked up on each decoding call; this reports whether it exists. */
JNIEXPORT jboolean JNICALL
Java_com_jieli_jlspeex_SpeexManager_initNativeID(JNIEnv *env, jobject self)
{
    return receiver(env, self) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_jieli_jlspeex_SpeexManager_saveAudioSteam(JNIEnv *env, jobject self, jbyteArray buf)
{
    int n = buf ? (*env)->GetArrayLength(env, buf) : 0;
    unsigned char *grown;

    if (n <= 0)
        return;
    pthread_mutex_lock(&lock);
    if (head > 0) {
        memmove(queue, queue + head, len - head);
        len -= head;
        head = 0;
    }
    if (len + n > cap) {
        grown = realloc(queue, len + n);
        if (!grown) {
            pthread_mutex_unlock(&lock);
            return;
        }
        queue = grown;
        cap = len + n;
    }
    (*env)->GetByteArrayRegion(env, buf, 0, n, (jbyte *)queue + len);
    len += n;
    pthread_cond_broadcast(&wake);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_jieli_jlspeex_SpeexManager_decodeAudioStream(JNIEnv *env, jobject self, jint state)
{
    jmethodID m;
    spx_dec *d;
    unsigned char frame[256], pcm[640];
    int fb, n;
    jbyteArray arr;

    if (state != 1) {
        pthread_mutex_lock(&lock);
        stops++;
        pthread_cond_broadcast(&wake);
        pthread_mutex_unlock(&lock);
        return;
    }
    m = receiver(env, self);
    d = spx_decoder_new();
    fb = spx_frame_bytes(d);
    pthread_mutex_lock(&lock);
    for (;;) {
        if (len - head >= fb) {
            memcpy(frame, queue + head, fb);
            head += fb;
            pthread_mutex_unlock(&lock);
            n = spx_decode_frame(d, frame, pcm);
            if (m && (arr = (*env)->NewByteArray(env, n))) {
                (*env)->SetByteArrayRegion(env, arr, 0, n, (jbyte *)pcm);
                (*env)->CallVoidMethod(env, self, m, n, arr);
                if ((*env)->ExceptionCheck(env)) {
                    (*env)->ExceptionDescribe(env);   /* also clears it */
                }
                (*env)->DeleteLocalRef(env, arr);
            }
            pthread_mutex_lock(&lock);
        } else if (stops > 0) {
            stops--;
            break;
        } else {
            pthread_cond_wait(&wake, &lock);
        }
    }
    head = len = 0;
    pthread_mutex_unlock(&lock);
    spx_decoder_free(d);
}
