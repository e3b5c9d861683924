/*
 * Stand-in for the native library "jl_vad" (the JNI side of com.jieli.jl_vad.VadManager; not
 * available): initVad, vadCheck and freeVad over the detector in vad.c (libvad.so).
 * The handle handed to Java is the detector's address.
 */
#include <jni.h>
#include <stdint.h>

typedef struct vad vad_t;   /* vad.c */
vad_t *vad_new(int sensitivity, int silence_ms);
int vad_feed(vad_t *v, const unsigned char *pcm, int len);
void vad_free(vad_t *v);

JNIEXPORT jlong JNICALL
Java_com_jieli_jl_1vad_VadManager_initVad(JNIEnv *env, jobject self, jint sensitivity, jint silence_ms)
{
    return (jlong)(intptr_t)vad_new(sensitivity, silence_ms);
}

JNIEXPORT jint JNICALL
Java_com_jieli_jl_1vad_VadManager_vadCheck(JNIEnv *env, jobject self, jlong id, jbyteArray data)
{
    jbyte *pcm;
    int ret;

    if (id == 0 || data == NULL || !(pcm = (*env)->GetByteArrayElements(env, data, NULL)))
        return -1;
    ret = vad_feed((vad_t *)(intptr_t)id, (const unsigned char *)pcm, (*env)->GetArrayLength(env, data));
    (*env)->ReleaseByteArrayElements(env, data, pcm, JNI_ABORT);
    return ret;
}

JNIEXPORT jboolean JNICALL
Java_com_jieli_jl_1vad_VadManager_freeVad(JNIEnv *env, jobject self, jlong id)
{
    if (id == 0)
        return JNI_FALSE;
    vad_free((vad_t *)(intptr_t)id);
    return JNI_TRUE;
}
