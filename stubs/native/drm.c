/*
 * Stand-in for the DRM part of the native library libddlayoutkit (Java side: DrmWarp).
 *
 * - init: a per-install device secret (32 random bytes) kept in <privateDir>/device.key.
 * - getPublicKey: hex(SHA-256(secret || "pub")), 64 chars; getPublicKeyN: its length, -1 before init.
 * - enCrypt / getEnCryptData: XOR with a keystream SHA-256(secret || "enc" || block number), so a
 *   stored book key is bound to this install (identity before init).
 * - initBookKey / verifyRSAKey: undo enCrypt and check the book key as the store server
 *   replacement issues it (stubs/server, StoreServer's top comment):
 *     certificate = "ck1:" + mediaId + ":" + custId + ":" + hex
 *     hex = lowercase hex of HMAC-SHA256(key = SECRET, data = "ck1:" + mediaId + ":" + custId)
 *     SECRET = the server's default secret, StoreServer.DEFAULT_SECRET
 *   A key is valid only when it has exactly these four parts, names the book being opened and
 *   the HMAC matches. No key is made here.
 * Chapter content is not encrypted by the stand-in server, so nothing else uses the key.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define SECRET "store-server-replacement-secret"

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static unsigned char dev[32];
static int hasDev;
static unsigned char *encData;
static int encLen;
static int keyOk;

/* ---------- SHA-256 / HMAC ---------- */

typedef struct { uint32_t h[8]; unsigned char buf[64]; uint64_t len; int n; } Sha;

static const uint32_t K[64] = {
    0x428a2f98, 0x71374491, 0xb5c0fbcf, 0xe9b5dba5, 0x3956c25b, 0x59f111f1, 0x923f82a4, 0xab1c5ed5,
    0xd807aa98, 0x12835b01, 0x243185be, 0x550c7dc3, 0x72be5d74, 0x80deb1fe, 0x9bdc06a7, 0xc19bf174,
    0xe49b69c1, 0xefbe4786, 0x0fc19dc6, 0x240ca1cc, 0x2de92c6f, 0x4a7484aa, 0x5cb0a9dc, 0x76f988da,
    0x983e5152, 0xa831c66d, 0xb00327c8, 0xbf597fc7, 0xc6e00bf3, 0xd5a79147, 0x06ca6351, 0x14292967,
    0x27b70a85, 0x2e1b2138, 0x4d2c6dfc, 0x53380d13, 0x650a7354, 0x766a0abb, 0x81c2c92e, 0x92722c85,
    0xa2bfe8a1, 0xa81a664b, 0xc24b8b70, 0xc76c51a3, 0xd192e819, 0xd6990624, 0xf40e3585, 0x106aa070,
    0x19a4c116, 0x1e376c08, 0x2748774c, 0x34b0bcb5, 0x391c0cb3, 0x4ed8aa4a, 0x5b9cca4f, 0x682e6ff3,
    0x748f82ee, 0x78a5636f, 0x84c87814, 0x8cc70208, 0x90befffa, 0xa4506ceb, 0xbef9a3f7, 0xc67178f2};

#define ROR(x, n) (((x) >> (n)) | ((x) << (32 - (n))))

static void sha_block(Sha *s, const unsigned char *p)
{
    uint32_t w[64], a[8];
    for (int i = 0; i < 16; i++) w[i] = (uint32_t) p[4 * i] << 24 | p[4 * i + 1] << 16 | p[4 * i + 2] << 8 | p[4 * i + 3];
    for (int i = 16; i < 64; i++)
        w[i] = w[i - 16] + (ROR(w[i - 15], 7) ^ ROR(w[i - 15], 18) ^ (w[i - 15] >> 3)) + w[i - 7]
                + (ROR(w[i - 2], 17) ^ ROR(w[i - 2], 19) ^ (w[i - 2] >> 10));
    memcpy(a, s->h, sizeof a);
    for (int i = 0; i < 64; i++) {
        uint32_t t1 = a[7] + (ROR(a[4], 6) ^ ROR(a[4], 11) ^ ROR(a[4], 25)) + ((a[4] & a[5]) ^ (~a[4] & a[6])) + K[i] + w[i];
        uint32_t t2 = (ROR(a[0], 2) ^ ROR(a[0], 13) ^ ROR(a[0], 22)) + ((a[0] & a[1]) ^ (a[0] & a[2]) ^ (a[1] & a[2]));
        memmove(a + 1, a, 7 * sizeof(uint32_t));
        a[4] += t1;
        a[0] = t1 + t2;
    }
    for (int i = 0; i < 8; i++) s->h[i] += a[i];
}

static void sha_init(Sha *s)
{
    static const uint32_t h0[8] = {0x6a09e667, 0xbb67ae85, 0x3c6ef372, 0xa54ff53a, 0x510e527f, 0x9b05688c, 0x1f83d9ab, 0x5be0cd19};
    memcpy(s->h, h0, sizeof h0);
    s->len = 0;
    s->n = 0;
}

static void sha_add(Sha *s, const void *data, size_t n)
{
    const unsigned char *p = data;
    s->len += n;
    while (n--) {
        s->buf[s->n++] = *p++;
        if (s->n == 64) { sha_block(s, s->buf); s->n = 0; }
    }
}

static void sha_end(Sha *s, unsigned char out[32])
{
    uint64_t bits = s->len * 8;
    unsigned char pad = 0x80, zero = 0, l[8];
    sha_add(s, &pad, 1);
    while (s->n != 56) sha_add(s, &zero, 1);
    for (int i = 0; i < 8; i++) l[i] = (unsigned char) (bits >> (56 - 8 * i));
    sha_add(s, l, 8);
    for (int i = 0; i < 32; i++) out[i] = (unsigned char) (s->h[i / 4] >> (24 - 8 * (i % 4)));
}

static void hmac(const unsigned char *key, size_t kn, const unsigned char *msg, size_t mn, unsigned char out[32])
{
    unsigned char k[64] = {0}, ip[64], op[64], inner[32];
    Sha s;
    if (kn > 64) { sha_init(&s); sha_add(&s, key, kn); sha_end(&s, k); } else memcpy(k, key, kn);
    for (int i = 0; i < 64; i++) { ip[i] = k[i] ^ 0x36; op[i] = k[i] ^ 0x5c; }
    sha_init(&s); sha_add(&s, ip, 64); sha_add(&s, msg, mn); sha_end(&s, inner);
    sha_init(&s); sha_add(&s, op, 64); sha_add(&s, inner, 32); sha_end(&s, out);
}

static void hex(const unsigned char *b, int n, char *out)
{
    for (int i = 0; i < n; i++) sprintf(out + 2 * i, "%02x", b[i]);
}

/* XOR with the device keystream; its own inverse. */
static void transform(unsigned char *b, int n)
{
    unsigned char ks[32];
    for (int i = 0; hasDev && i < n; i++) {
        if (i % 32 == 0) {
            Sha s;
            unsigned char blk[4] = {(unsigned char) (i >> 29), (unsigned char) (i >> 21), (unsigned char) (i >> 13), (unsigned char) (i >> 5)};
            sha_init(&s); sha_add(&s, dev, 32); sha_add(&s, "enc", 3); sha_add(&s, blk, 4); sha_end(&s, ks);
        }
        b[i] ^= ks[i % 32];
    }
}

/* ---------- certificate ---------- */

/* "ck1:" mediaId ":" custId ":" hex(HMAC-SHA256(SECRET, "ck1:" mediaId ":" custId)), for mediaId. */
static int verify(const char *cert, int n, const char *mediaId)
{
    const char *c[4], *end = cert + n;
    int k = 0;
    c[k++] = cert;
    for (const char *p = cert; p < end; p++)
        if (*p == ':') {
            if (k == 4) return 0;
            c[k++] = p + 1;
        }
    size_t idLen = strlen(mediaId);
    if (k != 4 || c[1] - c[0] != 4 || memcmp(cert, "ck1:", 4) != 0
            || (size_t) (c[2] - c[1] - 1) != idLen || memcmp(c[1], mediaId, idLen) != 0 || end - c[3] != 64)
        return 0;
    unsigned char mac[32];
    char want[65];
    hmac((const unsigned char *) SECRET, strlen(SECRET), (const unsigned char *) cert, c[3] - 1 - cert, mac);
    hex(mac, 32, want);
    return memcmp(want, c[3], 64) == 0;
}

/* ---------- JNI ---------- */

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_dangdang_reader_dread_jni_DrmWarp_##name

FN(jint, init)(JNIEnv *env, jobject o, jstring publicDir, jstring privateDir)
{
    if (!privateDir) return -1;
    const char *dir = (*env)->GetStringUTFChars(env, privateDir, NULL);
    char path[4096];
    snprintf(path, sizeof path, "%s/device.key", dir);
    mkdir(dir, 0700);
    (*env)->ReleaseStringUTFChars(env, privateDir, dir);
    pthread_mutex_lock(&lock);
    FILE *f = fopen(path, "rb");
    hasDev = f && fread(dev, 1, 32, f) == 32;
    if (f) fclose(f);
    if (!hasDev) {
        f = fopen("/dev/urandom", "rb");
        hasDev = f && fread(dev, 1, 32, f) == 32;
        if (f) fclose(f);
        f = hasDev ? fopen(path, "wb") : NULL;
        if (f) { fwrite(dev, 1, 32, f); fclose(f); }
    }
    pthread_mutex_unlock(&lock);
    return hasDev ? 0 : -1;
}

/* Package checks belong to the real library; the stand-in only accepts the call. */
FN(void, setBasePackageName)(JNIEnv *env, jobject o, jstring pkg, jboolean isTest) { }

FN(jint, getPublicKeyN)(JNIEnv *env, jobject o)
{
    return hasDev ? 64 : -1;
}

FN(jstring, getPublicKey)(JNIEnv *env, jobject o)
{
    char out[65] = "";
    pthread_mutex_lock(&lock);
    if (hasDev) {
        Sha s;
        unsigned char d[32];
        sha_init(&s); sha_add(&s, dev, 32); sha_add(&s, "pub", 3); sha_end(&s, d);
        hex(d, 32, out);
    }
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, out);
}

FN(jint, enCrypt)(JNIEnv *env, jobject o, jbyteArray data)
{
    int n = data ? (*env)->GetArrayLength(env, data) : 0;
    pthread_mutex_lock(&lock);
    free(encData);
    encData = malloc(n > 0 ? n : 1);
    encLen = n;
    if (n > 0) (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) encData);
    transform(encData, n);
    pthread_mutex_unlock(&lock);
    return 0;
}

FN(jbyteArray, getEnCryptData)(JNIEnv *env, jobject o)
{
    pthread_mutex_lock(&lock);
    jbyteArray r = (*env)->NewByteArray(env, encLen);
    if (encLen > 0) (*env)->SetByteArrayRegion(env, r, 0, encLen, (const jbyte *) encData);
    pthread_mutex_unlock(&lock);
    return r;
}

FN(jint, initBookKey)(JNIEnv *env, jobject o, jstring keyPath, jbyteArray key, jstring mediaId, jboolean isFull)
{
    int ok = 0;
    if (key && mediaId) {
        int n = (*env)->GetArrayLength(env, key);
        unsigned char *b = malloc(n > 0 ? n : 1);
        (*env)->GetByteArrayRegion(env, key, 0, n, (jbyte *) b);
        const char *id = (*env)->GetStringUTFChars(env, mediaId, NULL);
        pthread_mutex_lock(&lock);
        transform(b, n);
        ok = verify((const char *) b, n, id);
        pthread_mutex_unlock(&lock);
        (*env)->ReleaseStringUTFChars(env, mediaId, id);
        free(b);
    }
    pthread_mutex_lock(&lock);
    keyOk = ok;
    pthread_mutex_unlock(&lock);
    return ok ? 0 : -1;
}

FN(jint, verifyRSAKey)(JNIEnv *env, jobject o)
{
    return keyOk ? 1 : 0;
}
