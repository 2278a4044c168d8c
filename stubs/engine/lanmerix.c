/*
 * Stand-in for the game engine, the native library lanmerix: the engine itself is not rebuilt.
 * It implements every native method of ThreeKCActivity and ecRender, and records each call with
 * its arguments as one line, appended to the file that ENGINE_LOG names, or on standard error
 * when that is not set. It keeps the paths that nativeSetPaths gives it, describes this machine
 * through uname, and encodes strings reversibly as hexadecimal.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/utsname.h>

static char apk_path[4096];
static char apk_data_dir[4096];

static void record(const char *format, ...)
{
    const char *log_path = getenv("ENGINE_LOG");
    FILE *out = log_path != NULL ? fopen(log_path, "a") : NULL;
    va_list args;
    va_start(args, format);
    vfprintf(out != NULL ? out : stderr, format, args);
    va_end(args);
    fputc('\n', out != NULL ? out : stderr);
    if (out != NULL)
        fclose(out);
}

/* Records name(text) for a Java string argument. */
static void record_string(JNIEnv *env, const char *name, jstring text)
{
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    record("%s(%s)", name, chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

static void copy_string(JNIEnv *env, jstring text, char *target, size_t size)
{
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    snprintf(target, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

#define ACTIVITY(name) Java_com_lanmerix_threekc_alipay_ThreeKCActivity_##name
#define RENDER(name) Java_com_lanmerix_threekc_alipay_ecRender_##name

JNIEXPORT void JNICALL ACTIVITY(nativeSetPaths)(JNIEnv *env, jclass cls, jobject context,
                                                jobject assets, jstring path, jstring data_dir)
{
    copy_string(env, path, apk_path, sizeof apk_path);
    copy_string(env, data_dir, apk_data_dir, sizeof apk_data_dir);
    record("nativeSetPaths(%s,%s)", apk_path, apk_data_dir);
}

JNIEXPORT jstring JNICALL ACTIVITY(nativeGetDevice)(JNIEnv *env, jclass cls)
{
    struct utsname machine;
    char device[3 * sizeof machine.sysname + 3];
    uname(&machine);
    snprintf(device, sizeof device, "%s %s %s", machine.sysname, machine.release, machine.machine);
    record("nativeGetDevice()");
    return (*env)->NewStringUTF(env, device);
}

JNIEXPORT void JNICALL ACTIVITY(nativePause)(JNIEnv *env, jclass cls) { record("nativePause()"); }
JNIEXPORT void JNICALL ACTIVITY(nativeResume)(JNIEnv *env, jclass cls) { record("nativeResume()"); }
JNIEXPORT void JNICALL ACTIVITY(nativeDone)(JNIEnv *env, jclass cls) { record("nativeDone()"); }
JNIEXPORT void JNICALL ACTIVITY(DeviceBackKey)(JNIEnv *env, jclass cls) { record("DeviceBackKey()"); }

JNIEXPORT void JNICALL ACTIVITY(EditBoxChanged)(JNIEnv *env, jclass cls, jstring text)
{
    record_string(env, "EditBoxChanged", text);
}

JNIEXPORT void JNICALL ACTIVITY(PurchaseSuccess)(JNIEnv *env, jclass cls, jint ret)
{
    record("PurchaseSuccess(%d)", ret);
}

JNIEXPORT void JNICALL ACTIVITY(PurchaseInventory)(JNIEnv *env, jclass cls, jint idx,
                                                   jint product_id, jstring data)
{
    const char *chars = (*env)->GetStringUTFChars(env, data, NULL);
    record("PurchaseInventory(%d,%d,%s)", idx, product_id, chars);
    (*env)->ReleaseStringUTFChars(env, data, chars);
}

JNIEXPORT void JNICALL ACTIVITY(GoogleRecive)(JNIEnv *env, jclass cls, jstring data)
{
    record_string(env, "GoogleRecive", data);
}

JNIEXPORT void JNICALL ACTIVITY(SetDeviceInfo)(JNIEnv *env, jclass cls, jstring info)
{
    record_string(env, "SetDeviceInfo", info);
}

JNIEXPORT jstring JNICALL ACTIVITY(nativeStringEn)(JNIEnv *env, jclass cls, jstring text)
{
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    size_t length = strlen(chars);
    char *encoded = malloc(2 * length + 1);
    for (size_t i = 0; i < length; i++)
        sprintf(encoded + 2 * i, "%02x", (unsigned char) chars[i]);
    encoded[2 * length] = '\0';
    record("nativeStringEn(%s)", chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    jstring result = (*env)->NewStringUTF(env, encoded);
    free(encoded);
    return result;
}

static int hex_digit(char c)
{
    if (c >= '0' && c <= '9')
        return c - '0';
    if (c >= 'a' && c <= 'f')
        return c - 'a' + 10;
    return -1;
}

/* The inverse of nativeStringEn; text that it cannot have made decodes to "". */
JNIEXPORT jstring JNICALL ACTIVITY(nativeStringDe)(JNIEnv *env, jclass cls, jstring text)
{
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    size_t length = strlen(chars);
    char *decoded = malloc(length / 2 + 1);
    size_t i = 0;
    for (; length % 2 == 0 && i < length / 2; i++) {
        int high = hex_digit(chars[2 * i]), low = hex_digit(chars[2 * i + 1]);
        if (high < 0 || low < 0)
            break;
        decoded[i] = (char) (high * 16 + low);
    }
    decoded[i == length / 2 && length % 2 == 0 ? i : 0] = '\0';
    record("nativeStringDe(%s)", chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    jstring result = (*env)->NewStringUTF(env, decoded);
    free(decoded);
    return result;
}

JNIEXPORT void JNICALL RENDER(nativeInit)(JNIEnv *env, jclass cls) { record("nativeInit()"); }
JNIEXPORT void JNICALL RENDER(nativeRender)(JNIEnv *env, jclass cls) { record("nativeRender()"); }

JNIEXPORT void JNICALL RENDER(nativeResize)(JNIEnv *env, jclass cls, jint width, jint height)
{
    record("nativeResize(%d,%d)", width, height);
}

JNIEXPORT void JNICALL RENDER(onTouch)(JNIEnv *env, jobject renderer, jint type, jfloat x,
                                       jfloat y, jint last)
{
    record("onTouch(%d,%g,%g,%d)", type, x, y, last);
}
