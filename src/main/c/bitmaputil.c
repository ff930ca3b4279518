/*
 * The TypeDrawing library: the native methods of
 * net.welvenex.typedrawing.bitmaputil.BitmapUtil.
 *
 * Pixels are kept in malloc'd memory under a name, one entry per name in a linked list. An entry
 * holds a width x height block of ARGB ints. Storing under a name that is already there replaces
 * that entry; every other name is left as it is.
 *
 * The pixels are read and written through android.graphics.Bitmap's Java methods (getPixels,
 * setPixels, createBitmap), so no native bitmap API is needed.
 *
 * Regions are given as left, top, right, bottom with right and bottom exclusive, like
 * android.graphics.Rect. They are clamped to the bitmap, and an empty region stores an empty
 * entry that draws nothing.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

typedef struct StoredBitmap {
    char *name;
    int width;
    int height;
    jint *pixels;
    struct StoredBitmap *next;
} StoredBitmap;

static StoredBitmap *storedBitmaps = NULL;
/* TextDrawer stores from its own thread while undo and redo run on the UI thread. */
static pthread_mutex_t storedBitmapsLock = PTHREAD_MUTEX_INITIALIZER;

/* Unlinks and returns the entry of that name, or NULL. The lock must be held. */
static StoredBitmap *unlinkStoredBitmap(const char *name) {
    StoredBitmap **link = &storedBitmaps;
    while (*link != NULL) {
        StoredBitmap *entry = *link;
        if (strcmp(entry->name, name) == 0) {
            *link = entry->next;
            entry->next = NULL;
            return entry;
        }
        link = &entry->next;
    }
    return NULL;
}

/* The lock must be held. */
static StoredBitmap *findStoredBitmap(const char *name) {
    StoredBitmap *entry;
    for (entry = storedBitmaps; entry != NULL; entry = entry->next) {
        if (strcmp(entry->name, name) == 0) {
            return entry;
        }
    }
    return NULL;
}

static void freeStoredBitmap(StoredBitmap *entry) {
    if (entry == NULL) {
        return;
    }
    free(entry->name);
    free(entry->pixels);
    free(entry);
}

static int clampInt(int value, int min, int max) {
    if (value < min) {
        return min;
    }
    if (value > max) {
        return max;
    }
    return value;
}

/* Prints and clears a pending Java exception. Returns 1 if there was one. */
static int checkException(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        return 1;
    }
    return 0;
}

static int getBitmapInt(JNIEnv *env, jobject bitmap, const char *methodName) {
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jmethodID method = (*env)->GetMethodID(env, bitmapClass, methodName, "()I");
    int value = (*env)->CallIntMethod(env, bitmap, method);
    (*env)->DeleteLocalRef(env, bitmapClass);
    return value;
}

/*
 * Calls bitmap.getPixels or bitmap.setPixels(pixels, 0, width, x, y, width, height) through a
 * Java int array. Returns 0 on success.
 */
static int transferPixels(JNIEnv *env, jobject bitmap, const char *methodName, jint *pixels,
                          int x, int y, int width, int height, int isWrite) {
    jsize count = (jsize) width * height;
    jintArray array;
    jclass bitmapClass;
    jmethodID method;
    int failed;

    array = (*env)->NewIntArray(env, count);
    if (array == NULL) {
        checkException(env);
        return -1;
    }
    if (isWrite) {
        (*env)->SetIntArrayRegion(env, array, 0, count, pixels);
    }

    bitmapClass = (*env)->GetObjectClass(env, bitmap);
    method = (*env)->GetMethodID(env, bitmapClass, methodName, "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bitmap, method, array, 0, width, x, y, width, height);
    failed = checkException(env);

    if (!failed && !isWrite) {
        (*env)->GetIntArrayRegion(env, array, 0, count, pixels);
    }

    (*env)->DeleteLocalRef(env, bitmapClass);
    (*env)->DeleteLocalRef(env, array);
    return failed ? -1 : 0;
}

/* Clamps the region left, top, right, bottom (right and bottom exclusive) to the bitmap. */
static void clampRegion(JNIEnv *env, jobject bitmap, int *left, int *top, int *right, int *bottom) {
    int width = getBitmapInt(env, bitmap, "getWidth");
    int height = getBitmapInt(env, bitmap, "getHeight");
    *left = clampInt(*left, 0, width);
    *right = clampInt(*right, 0, width);
    *top = clampInt(*top, 0, height);
    *bottom = clampInt(*bottom, 0, height);
}

/* Stores the clamped region of bitmap under name, replacing any entry of that name. */
static void storeRegion(JNIEnv *env, jstring jname, jobject bitmap,
                        int left, int top, int right, int bottom) {
    int width, height;
    const char *name;
    StoredBitmap *entry;

    if (jname == NULL || bitmap == NULL) {
        return;
    }

    clampRegion(env, bitmap, &left, &top, &right, &bottom);
    width = right > left ? right - left : 0;
    height = bottom > top ? bottom - top : 0;

    entry = (StoredBitmap *) calloc(1, sizeof(StoredBitmap));
    if (entry == NULL) {
        return;
    }
    name = (*env)->GetStringUTFChars(env, jname, NULL);
    if (name == NULL) {
        free(entry);
        return;
    }
    entry->name = strdup(name);
    (*env)->ReleaseStringUTFChars(env, jname, name);

    if (width > 0 && height > 0) {
        entry->pixels = (jint *) malloc(sizeof(jint) * (size_t) width * (size_t) height);
        if (entry->pixels == NULL
                || transferPixels(env, bitmap, "getPixels", entry->pixels, left, top, width, height, 0) != 0) {
            width = 0;
            height = 0;
        }
    }
    entry->width = width;
    entry->height = height;

    if (entry->name == NULL) {
        freeStoredBitmap(entry);
        return;
    }

    pthread_mutex_lock(&storedBitmapsLock);
    freeStoredBitmap(unlinkStoredBitmap(entry->name));
    entry->next = storedBitmaps;
    storedBitmaps = entry;
    pthread_mutex_unlock(&storedBitmapsLock);
}

JNIEXPORT void JNICALL
Java_net_welvenex_typedrawing_bitmaputil_BitmapUtil_nativeStoreBitmap(JNIEnv *env, jclass clazz,
                                                                      jstring name, jobject bitmap) {
    if (bitmap == NULL) {
        return;
    }
    storeRegion(env, name, bitmap, 0, 0, getBitmapInt(env, bitmap, "getWidth"),
                getBitmapInt(env, bitmap, "getHeight"));
}

JNIEXPORT void JNICALL
Java_net_welvenex_typedrawing_bitmaputil_BitmapUtil_nativeStoreBitmapRegion(JNIEnv *env, jclass clazz,
                                                                            jint left, jint top,
                                                                            jint right, jint bottom,
                                                                            jstring name, jobject bitmap) {
    storeRegion(env, name, bitmap, left, top, right, bottom);
}

/*
 * Writes the pixels stored under name into dst with their top-left corner at (left, top),
 * replacing what is there. The write is limited to the region and to dst.
 */
JNIEXPORT void JNICALL
Java_net_welvenex_typedrawing_bitmaputil_BitmapUtil_nativeDrawBitmapDirect(JNIEnv *env, jclass clazz,
                                                                           jstring jname, jobject dst,
                                                                           jint left, jint top,
                                                                           jint right, jint bottom) {
    const char *name;
    StoredBitmap *entry;
    int width, height, row;
    jint *pixels;

    if (jname == NULL || dst == NULL) {
        return;
    }

    clampRegion(env, dst, &left, &top, &right, &bottom);

    name = (*env)->GetStringUTFChars(env, jname, NULL);
    if (name == NULL) {
        return;
    }

    pthread_mutex_lock(&storedBitmapsLock);
    entry = findStoredBitmap(name);
    (*env)->ReleaseStringUTFChars(env, jname, name);
    if (entry == NULL || entry->width == 0 || entry->height == 0) {
        pthread_mutex_unlock(&storedBitmapsLock);
        return;
    }

    width = right - left < entry->width ? right - left : entry->width;
    height = bottom - top < entry->height ? bottom - top : entry->height;
    if (width > 0 && height > 0) {
        if (width == entry->width) {
            transferPixels(env, dst, "setPixels", entry->pixels, left, top, width, height, 1);
        } else {
            /* Only part of each stored row fits: pack the rows that are written. */
            pixels = (jint *) malloc(sizeof(jint) * (size_t) width * (size_t) height);
            if (pixels != NULL) {
                for (row = 0; row < height; row++) {
                    memcpy(pixels + (size_t) row * width, entry->pixels + (size_t) row * entry->width,
                           sizeof(jint) * (size_t) width);
                }
                transferPixels(env, dst, "setPixels", pixels, left, top, width, height, 1);
                free(pixels);
            }
        }
    }
    pthread_mutex_unlock(&storedBitmapsLock);
}

/* A new mutable ARGB_8888 bitmap of the pixels stored under name, or null. */
JNIEXPORT jobject JNICALL
Java_net_welvenex_typedrawing_bitmaputil_BitmapUtil_nativeGetBitmap(JNIEnv *env, jclass clazz,
                                                                    jstring jname) {
    const char *name;
    StoredBitmap *entry;
    jclass bitmapClass, configClass;
    jfieldID argb8888Field;
    jobject config, bitmap = NULL;
    jmethodID createBitmap;

    if (jname == NULL) {
        return NULL;
    }
    name = (*env)->GetStringUTFChars(env, jname, NULL);
    if (name == NULL) {
        return NULL;
    }

    pthread_mutex_lock(&storedBitmapsLock);
    entry = findStoredBitmap(name);
    (*env)->ReleaseStringUTFChars(env, jname, name);
    if (entry == NULL || entry->width == 0 || entry->height == 0) {
        pthread_mutex_unlock(&storedBitmapsLock);
        return NULL;
    }

    bitmapClass = (*env)->FindClass(env, "android/graphics/Bitmap");
    configClass = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    if (bitmapClass == NULL || configClass == NULL) {
        checkException(env);
        pthread_mutex_unlock(&storedBitmapsLock);
        return NULL;
    }
    argb8888Field = (*env)->GetStaticFieldID(env, configClass, "ARGB_8888", "Landroid/graphics/Bitmap$Config;");
    config = (*env)->GetStaticObjectField(env, configClass, argb8888Field);
    createBitmap = (*env)->GetStaticMethodID(env, bitmapClass, "createBitmap",
                                             "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
    bitmap = (*env)->CallStaticObjectMethod(env, bitmapClass, createBitmap,
                                            entry->width, entry->height, config);
    if (checkException(env)) {
        bitmap = NULL;
    }
    if (bitmap != NULL
            && transferPixels(env, bitmap, "setPixels", entry->pixels, 0, 0, entry->width, entry->height, 1) != 0) {
        (*env)->DeleteLocalRef(env, bitmap);
        bitmap = NULL;
    }
    pthread_mutex_unlock(&storedBitmapsLock);

    (*env)->DeleteLocalRef(env, config);
    (*env)->DeleteLocalRef(env, configClass);
    (*env)->DeleteLocalRef(env, bitmapClass);
    return bitmap;
}

JNIEXPORT void JNICALL
Java_net_welvenex_typedrawing_bitmaputil_BitmapUtil_nativeRemoveBitmap(JNIEnv *env, jclass clazz,
                                                                       jstring jname) {
    const char *name;

    if (jname == NULL) {
        return;
    }
    name = (*env)->GetStringUTFChars(env, jname, NULL);
    if (name == NULL) {
        return;
    }
    pthread_mutex_lock(&storedBitmapsLock);
    freeStoredBitmap(unlinkStoredBitmap(name));
    pthread_mutex_unlock(&storedBitmapsLock);
    (*env)->ReleaseStringUTFChars(env, jname, name);
}

/*
 * Decodes srcPng, scales it to width keeping the aspect ratio and writes it to dstPng as PNG.
 * Failures are printed and leave dstPng unwritten.
 */
JNIEXPORT void JNICALL
Java_net_welvenex_typedrawing_bitmaputil_BitmapUtil_nativeResizeImage(JNIEnv *env, jclass clazz,
                                                                      jstring srcPng, jstring dstPng,
                                                                      jint width) {
    jclass factoryClass = NULL, bitmapClass = NULL, formatClass = NULL, streamClass = NULL;
    jobject src = NULL, scaled = NULL, format = NULL, stream = NULL;
    jmethodID method;
    jfieldID pngField;
    int srcWidth, srcHeight, height;

    if (srcPng == NULL || dstPng == NULL || width <= 0) {
        return;
    }

    factoryClass = (*env)->FindClass(env, "android/graphics/BitmapFactory");
    bitmapClass = (*env)->FindClass(env, "android/graphics/Bitmap");
    formatClass = (*env)->FindClass(env, "android/graphics/Bitmap$CompressFormat");
    streamClass = (*env)->FindClass(env, "java/io/FileOutputStream");
    if (checkException(env)) {
        goto done;
    }

    method = (*env)->GetStaticMethodID(env, factoryClass, "decodeFile",
                                       "(Ljava/lang/String;)Landroid/graphics/Bitmap;");
    src = (*env)->CallStaticObjectMethod(env, factoryClass, method, srcPng);
    if (checkException(env) || src == NULL) {
        goto done;
    }

    srcWidth = getBitmapInt(env, src, "getWidth");
    srcHeight = getBitmapInt(env, src, "getHeight");
    if (srcWidth <= 0) {
        goto done;
    }
    height = (int) (((long long) srcHeight * width + srcWidth / 2) / srcWidth);
    if (height < 1) {
        height = 1;
    }

    method = (*env)->GetStaticMethodID(env, bitmapClass, "createScaledBitmap",
                                       "(Landroid/graphics/Bitmap;IIZ)Landroid/graphics/Bitmap;");
    scaled = (*env)->CallStaticObjectMethod(env, bitmapClass, method, src, width, height, JNI_TRUE);
    if (checkException(env) || scaled == NULL) {
        goto done;
    }

    method = (*env)->GetMethodID(env, streamClass, "<init>", "(Ljava/lang/String;)V");
    stream = (*env)->NewObject(env, streamClass, method, dstPng);
    if (checkException(env) || stream == NULL) {
        goto done;
    }

    pngField = (*env)->GetStaticFieldID(env, formatClass, "PNG", "Landroid/graphics/Bitmap$CompressFormat;");
    format = (*env)->GetStaticObjectField(env, formatClass, pngField);
    method = (*env)->GetMethodID(env, bitmapClass, "compress",
                                 "(Landroid/graphics/Bitmap$CompressFormat;ILjava/io/OutputStream;)Z");
    (*env)->CallBooleanMethod(env, scaled, method, format, 100, stream);
    checkException(env);

    method = (*env)->GetMethodID(env, streamClass, "close", "()V");
    (*env)->CallVoidMethod(env, stream, method);
    checkException(env);

done:
    if (src != NULL) {
        method = (*env)->GetMethodID(env, bitmapClass, "recycle", "()V");
        if (scaled != NULL && !(*env)->IsSameObject(env, scaled, src)) {
            (*env)->CallVoidMethod(env, scaled, method);
            checkException(env);
        }
        (*env)->CallVoidMethod(env, src, method);
        checkException(env);
    }
    if (stream != NULL) (*env)->DeleteLocalRef(env, stream);
    if (format != NULL) (*env)->DeleteLocalRef(env, format);
    if (scaled != NULL) (*env)->DeleteLocalRef(env, scaled);
    if (src != NULL) (*env)->DeleteLocalRef(env, src);
    if (streamClass != NULL) (*env)->DeleteLocalRef(env, streamClass);
    if (formatClass != NULL) (*env)->DeleteLocalRef(env, formatClass);
    if (bitmapClass != NULL) (*env)->DeleteLocalRef(env, bitmapClass);
    if (factoryClass != NULL) (*env)->DeleteLocalRef(env, factoryClass);
}
