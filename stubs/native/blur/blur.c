/*
 * Stand-in for the native library libblur (Java side: com.dangdang.original.common.util.Blur,
 * whose setPix blurs the ARGB pixels of a w x h picture in place with the given radius).
 * Here: a plain box blur, one horizontal and one vertical pass over each channel.
 */
#include <jni.h>
#include <stdlib.h>

static void pass(jint *pix, jint *tmp, int count, int len, int step, int stride, int radius) {
    for (int line = 0; line < count; line++) {
        jint *base = pix + line * stride;
        for (int i = 0; i < len; i++) {
            long sum[4] = { 0, 0, 0, 0 };
            int n = 0;
            for (int k = i - radius; k <= i + radius; k++) {
                if (k < 0 || k >= len) {
                    continue;
                }
                unsigned int p = (unsigned int) base[k * step];
                for (int c = 0; c < 4; c++) {
                    sum[c] += (p >> (c * 8)) & 0xff;
                }
                n++;
            }
            unsigned int out = 0;
            for (int c = 0; c < 4; c++) {
                out |= (unsigned int) (sum[c] / n) << (c * 8);
            }
            tmp[i] = (jint) out;
        }
        for (int i = 0; i < len; i++) {
            base[i * step] = tmp[i];
        }
    }
}

JNIEXPORT void JNICALL Java_com_dangdang_original_common_util_Blur_setPix(JNIEnv *env, jclass cls,
        jintArray pixels, jint w, jint h, jint radius) {
    if (pixels == NULL || w <= 0 || h <= 0 || radius < 1) {
        return;
    }
    jint *pix = (*env)->GetIntArrayElements(env, pixels, NULL);
    jint *tmp = malloc(sizeof(jint) * (w > h ? w : h));
    if (pix != NULL && tmp != NULL) {
        pass(pix, tmp, h, w, 1, w, radius);
        pass(pix, tmp, w, h, w, 1, radius);
    }
    free(tmp);
    if (pix != NULL) {
        (*env)->ReleaseIntArrayElements(env, pixels, pix, 0);
    }
}
