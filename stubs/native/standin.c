/*
 * Stand-in for the maker's native libraries (mttypes, mtimageloader, effect_core, fftw3,
 * filtergl, android-skia, gnustl_shared, mtdns, fastdns): plain JNI functions for the native
 * methods that the project's own classes declare. Effects leave the picture as it is, a filter
 * parameter set is a small record kept here, GL rendering passes its input through, the licence
 * check (nCheckSecurity) answers false, and the DNS functions find and inject nothing.
 * build.sh builds this one file under every library name that the code loads.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

/* ---------- com.renvozo.core.JNIConfig ---------- */

JNIEXPORT jboolean JNICALL Java_com_renvozo_core_JNIConfig_nInit(JNIEnv *env, jclass clazz, jobject jce, jobject manager, jstring apkFilePath, jstring tempPath) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_renvozo_core_JNIConfig_nSetMaterialDir(JNIEnv *env, jclass clazz, jstring dir) {
    return JNI_TRUE;
}

/* version|revision|tag, as checkNativeVersion reads it */
JNIEXPORT jstring JNICALL Java_com_renvozo_core_JNIConfig_nGetNativeVersion(JNIEnv *env, jclass clazz) {
    return (*env)->NewStringUTF(env, "1.1|1|stand-in");
}

JNIEXPORT jboolean JNICALL Java_com_renvozo_core_JNIConfig_nCheckDebug(JNIEnv *env, jclass clazz, jobject jce) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_renvozo_core_JNIConfig_nCheckLite(JNIEnv *env, jclass clazz) {
    return JNI_FALSE;
}

/* licence check: refused */
JNIEXPORT jboolean JNICALL Java_com_renvozo_core_JNIConfig_nCheckSecurity(JNIEnv *env, jclass clazz) {
    return JNI_FALSE;
}

/* ---------- com.renvozo.parse.FilterData / FilterDataHelper: a filter parameter record ---------- */

typedef struct {
    float filterAlpha, darkAlpha, skinAlpha, whiteAlpha, blurAlongAlpha;
    int darkOrder;
    char *darkStyle;
} FilterRecord;

static jlong newFilterRecord(void) {
    FilterRecord *r = (FilterRecord *) calloc(1, sizeof(FilterRecord));
    if (r == NULL) {
        return 0;
    }
    r->filterAlpha = r->darkAlpha = r->skinAlpha = r->whiteAlpha = r->blurAlongAlpha = 1.0f;
    return (jlong) (intptr_t) r;
}

#define RECORD(h) ((FilterRecord *) (intptr_t) (h))
#define FLOAT_FIELD(Name, field) \
    JNIEXPORT jfloat JNICALL Java_com_renvozo_parse_FilterData_nGet##Name(JNIEnv *env, jobject thiz, jlong h) { \
        return h ? RECORD(h)->field : 0.0f; \
    } \
    JNIEXPORT void JNICALL Java_com_renvozo_parse_FilterData_nSet##Name(JNIEnv *env, jobject thiz, jlong h, jfloat v) { \
        if (h) RECORD(h)->field = v; \
    }

JNIEXPORT jlong JNICALL Java_com_renvozo_parse_FilterData_nCreate(JNIEnv *env, jobject thiz) {
    return newFilterRecord();
}

FLOAT_FIELD(FilterAlpha, filterAlpha)
FLOAT_FIELD(DarkAlpha, darkAlpha)
FLOAT_FIELD(SkinAlpha, skinAlpha)
FLOAT_FIELD(WhiteAlpha, whiteAlpha)
FLOAT_FIELD(BlurAlongAlpha, blurAlongAlpha)

JNIEXPORT jint JNICALL Java_com_renvozo_parse_FilterData_nGetDarkOrder(JNIEnv *env, jobject thiz, jlong h) {
    return h ? RECORD(h)->darkOrder : 0;
}

JNIEXPORT jstring JNICALL Java_com_renvozo_parse_FilterData_nGetDarkStyle(JNIEnv *env, jobject thiz, jlong h) {
    return (*env)->NewStringUTF(env, h && RECORD(h)->darkStyle ? RECORD(h)->darkStyle : "");
}

JNIEXPORT void JNICALL Java_com_renvozo_parse_FilterData_nSetDarkStyle(JNIEnv *env, jobject thiz, jlong h, jstring style) {
    if (!h || style == NULL) {
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, style, NULL);
    if (chars != NULL) {
        free(RECORD(h)->darkStyle);
        RECORD(h)->darkStyle = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, style, chars);
    }
}

JNIEXPORT void JNICALL Java_com_renvozo_parse_FilterData_nSetPhoneType(JNIEnv *env, jobject thiz, jlong h, jstring phoneType) {
}

JNIEXPORT void JNICALL Java_com_renvozo_parse_FilterData_nChangeUniformValue(JNIEnv *env, jobject thiz, jlong h, jint frameLayerIndex, jstring uniformName, jfloat value) {
}

JNIEXPORT void JNICALL Java_com_renvozo_parse_FilterData_nChangeInputTextureValue(JNIEnv *env, jobject thiz, jlong h, jstring uniformName, jstring textureName) {
}

/* the stand-in filters use no face data and no body mask */
JNIEXPORT jboolean JNICALL Java_com_renvozo_parse_FilterData_isNeedFaceData(JNIEnv *env, jobject thiz, jlong h) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_renvozo_parse_FilterData_isNeedBodyMask(JNIEnv *env, jobject thiz, jlong h) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_renvozo_parse_FilterData_nFinalizer(JNIEnv *env, jobject thiz, jlong h) {
    if (h) {
        free(RECORD(h)->darkStyle);
        free(RECORD(h));
    }
}

/* the configuration is not read: a record with the default parameters */
JNIEXPORT jlong JNICALL Java_com_renvozo_parse_FilterDataHelper_nParserFilterData(JNIEnv *env, jclass clazz, jstring filterConfig, jstring basePath, jint screenWidth, jint screenHeight) {
    return newFilterRecord();
}

/* ---------- com.renvozo.core.MTFilterGLRender: no GL, the input passes through ---------- */

JNIEXPORT jlong JNICALL Java_com_renvozo_core_MTFilterGLRender_nCreate(JNIEnv *env, jobject thiz) {
    return (jlong) (intptr_t) malloc(1);
}

JNIEXPORT void JNICALL Java_com_renvozo_core_MTFilterGLRender_nChangeUniformValue(JNIEnv *env, jobject thiz, jlong h, jint type, jstring uniformName, jfloat value, jint count) {
}

JNIEXPORT jboolean JNICALL Java_com_renvozo_core_MTFilterGLRender_nSetFilterData(JNIEnv *env, jobject thiz, jlong h, jlong filterData) {
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_renvozo_core_MTFilterGLRender_nRenderToOutTexture(JNIEnv *env, jobject thiz, jlong h, jint compositeTextureId, jint x, jint y, jint width, jint height, jint lookupTextureId, jfloat alpha) {
    return compositeTextureId;
}

JNIEXPORT void JNICALL Java_com_renvozo_core_MTFilterGLRender_nRenderToBitmap(JNIEnv *env, jobject thiz, jlong h, jobject bitmap, jfloat alpha) {
}

JNIEXPORT void JNICALL Java_com_renvozo_core_MTFilterGLRender_nRenderToNativeBitmap(JNIEnv *env, jobject thiz, jlong h, jlong bitmap, jfloat alpha) {
}

JNIEXPORT void JNICALL Java_com_renvozo_core_MTFilterGLRender_nSetFaceData(JNIEnv *env, jobject thiz, jlong h, jlong faceData) {
}

JNIEXPORT void JNICALL Java_com_renvozo_core_MTFilterGLRender_nIsNeedBlurAlongMask(JNIEnv *env, jobject thiz, jlong h, jboolean need) {
}

JNIEXPORT void JNICALL Java_com_renvozo_core_MTFilterGLRender_nSetFilterScaleType(JNIEnv *env, jobject thiz, jlong h, jint type) {
}

JNIEXPORT void JNICALL Java_com_renvozo_core_MTFilterGLRender_nSetDisPlayView(JNIEnv *env, jobject thiz, jlong h, jfloatArray matrixs) {
}

JNIEXPORT void JNICALL Java_com_renvozo_core_MTFilterGLRender_nSetOrientation(JNIEnv *env, jobject thiz, jlong h, jint angle) {
}

JNIEXPORT void JNICALL Java_com_renvozo_core_MTFilterGLRender_nSetFabbyTexture(JNIEnv *env, jobject thiz, jlong h, jint hairTextureId) {
}

JNIEXPORT void JNICALL Java_com_renvozo_core_MTFilterGLRender_nIsNeedEyeMouthMask(JNIEnv *env, jobject thiz, jlong h, jboolean need) {
}

JNIEXPORT void JNICALL Java_com_renvozo_core_MTFilterGLRender_nCreateEGLContext(JNIEnv *env, jobject thiz, jlong h) {
}

JNIEXPORT void JNICALL Java_com_renvozo_core_MTFilterGLRender_nTerminateEGL(JNIEnv *env, jobject thiz, jlong h) {
}

JNIEXPORT void JNICALL Java_com_renvozo_core_MTFilterGLRender_nFinalizer(JNIEnv *env, jobject thiz, jlong h) {
    free((void *) (intptr_t) h);
}

/* ---------- teeth and wrinkle effects: the picture is left as it is ---------- */

JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_TeethBeautyProcessor_nativeAutoTeethBeauty_1bitmap(JNIEnv *env, jclass clazz, jobject bitmap, jlong facePoints, jfloat strength) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_TeethBeautyProcessor_nativeAutoTeethBeauty(JNIEnv *env, jclass clazz, jlong nativeBitmap, jlong facePoints, jfloat strength) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_TeethBeautyProcessor_nativeAutoTeethBeautyOptim_1bitmap(JNIEnv *env, jclass clazz, jobject bitmap, jlong facePoints, jfloat strength) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_TeethBeautyProcessor_nativeAutoTeethBeautyOptim(JNIEnv *env, jclass clazz, jlong nativeBitmap, jlong facePoints, jfloat strength) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_WrinkleSmoothProcessor_nativeWrinkleSmooth_1bitmap(JNIEnv *env, jclass clazz, jobject bitmap, jobject mask, jint level) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_renvozo_core_processor_WrinkleSmoothProcessor_nativeWrinkleSmooth(JNIEnv *env, jclass clazz, jlong nativeBitmap, jobject mask, jint level) {
    return JNI_TRUE;
}

/* ---------- DNS: no native values, lookups or hooks ---------- */

JNIEXPORT jobjectArray JNICALL Java_com_renvozo_dns_MTDNSPodUtil_nativeGetDNSPodValue(JNIEnv *env, jclass clazz) {
    return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_renvozo_fastdns_service_internal_LocalService_nativeLookupHostname(JNIEnv *env, jobject thiz, jstring hostname) {
    return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_renvozo_fastdns_hook_NativeDnsInjector_nativeInjectLibrary(JNIEnv *env, jobject thiz, jobject fastdns, jstring library) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_renvozo_fastdns_hook_NativeDnsInjector_nativeStopInject(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_renvozo_fastdns_hook_NativeDnsInjector_nativeRestartInject(JNIEnv *env, jobject thiz) {
}

JNIEXPORT jboolean JNICALL Java_com_renvozo_fastdns_hook_RuntimeInjector_nativeHookLoadLibrary(JNIEnv *env, jobject thiz, jobject fastdns) {
    return JNI_FALSE;
}
