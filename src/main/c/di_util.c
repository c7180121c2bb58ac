/*
 * di_util: the app's native helper library. GeraChave builds the request key that the dictionary
 * server checks: FNV-1a (64 bit) over the caller's IP, a '|' and the request URL before "&key=",
 * written as 16 lower-case hex digits.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>

static uint64_t fnv1a(uint64_t hash, const char *text) {
    for (; *text; text++) {
        hash ^= (unsigned char) *text;
        hash *= 1099511628211ULL;
    }
    return hash;
}

JNIEXPORT jstring JNICALL
Java_br_com_obbetra_android_DiVolleyDataProvider_GeraChave(JNIEnv *env, jclass cls, jstring ip, jstring url) {
    const char *ipChars = (*env)->GetStringUTFChars(env, ip, NULL);
    const char *urlChars = (*env)->GetStringUTFChars(env, url, NULL);
    uint64_t hash = fnv1a(fnv1a(fnv1a(14695981039346656037ULL, ipChars), "|"), urlChars);
    (*env)->ReleaseStringUTFChars(env, ip, ipChars);
    (*env)->ReleaseStringUTFChars(env, url, urlChars);
    char key[17];
    snprintf(key, sizeof key, "%016llx", (unsigned long long) hash);
    return (*env)->NewStringUTF(env, key);
}
