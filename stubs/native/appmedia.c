/*
 * Stand-in for the app's native library "appmedia" (JNI natives of proxy.unblocker.securevpn.App).
 * It decodes none of the app's hidden strings: it returns fixed or input-derived values only.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL Java_proxy_unblocker_securevpn_App_key(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "0123456789abcdef");
}

JNIEXPORT jbyteArray JNICALL Java_proxy_unblocker_securevpn_App_message(JNIEnv *env, jclass cls) {
    static const jbyte msg[] = {'s', 't', 'u', 'b'};
    jbyteArray out = (*env)->NewByteArray(env, sizeof msg);
    (*env)->SetByteArrayRegion(env, out, 0, sizeof msg, msg);
    return out;
}

/* Returns the lower-case hex of data; i is not used. */
JNIEXPORT jstring JNICALL Java_proxy_unblocker_securevpn_App_access(JNIEnv *env, jclass cls,
        jbyteArray data, jint i) {
    jsize n = data ? (*env)->GetArrayLength(env, data) : 0;
    char buf[2 * n + 1];
    jbyte *b = n ? (*env)->GetByteArrayElements(env, data, NULL) : NULL;
    for (jsize k = 0; k < n; k++) {
        sprintf(buf + 2 * k, "%02x", (unsigned char) b[k]);
    }
    buf[2 * n] = 0;
    if (b) {
        (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    }
    return (*env)->NewStringUTF(env, buf);
}

/* Returns the 8 big-endian bytes of value. */
JNIEXPORT jbyteArray JNICALL Java_proxy_unblocker_securevpn_App_link(JNIEnv *env, jclass cls, jlong value) {
    jbyte b[8];
    for (int k = 7; k >= 0; k--, value >>= 8) {
        b[k] = (jbyte) (value & 0xff);
    }
    jbyteArray out = (*env)->NewByteArray(env, 8);
    (*env)->SetByteArrayRegion(env, out, 0, 8, b);
    return out;
}
