/*
 * Stand-in for the native layout engine libddlayoutkit (text part). The real engine is a renderer
 * and is not rebuilt; this plain stand-in lets the Java side in com.dangdang.reader.dread.jni run.
 *
 * - nTxtWrap: opens a .txt (UTF-8, else GBK/GB18030), splits it into chapters by heading lines
 *   ("第N章 ...", "Chapter N", 序章/楔子/...), reported to ChapterListHandle.setTxtChapter as byte
 *   ranges; untitled text is cut at line ends into pieces of at most the chapter size limit (bytes).
 * - nDRWrap: the same layout for the html (or plain text) chapter files of store books; tags are
 *   stripped, block tags end a line. Chapter files are read as they are (no decryption).
 * - BaseJniWarp: colours, cache reset/clear; fonts are accepted and not used.
 *
 * Layout "by characters": a CJK character is one font size wide, ASCII half of it; a line is 1.5
 * font sizes high; lines break at '\n' and at the text width; blank lines are dropped. Page
 * metrics come from the fields of the WrapClass given to nDRWrap.initParseEngine. An element index
 * is a UTF-16 offset in the chapter text ('\r' and BOM removed); page ranges are inclusive.
 * drawPage draws each character through android.graphics.Canvas onto the given bitmap.
 * All state is global and guarded by one mutex.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define PKG "com/dangdang/reader/dread/jni/"
#define MAX_DOCS 16

typedef struct { int pw, ph, ml, mt, mr, mb, fs, fg; } Metrics;

typedef struct Doc {
    char *path;
    int sb, eb;            /* byte range of a txt chapter; -1, -1 for an html file */
    jchar *t;
    int len;
    int *ls, *le, nl;      /* lines: [ls, le) */
    int lpp, np;           /* lines per page, pages */
    struct Doc *next;
} Doc;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Metrics m = {720, 1280, 40, 60, 40, 60, 32, (int) 0xFF000000};
static int fgColor = -1;
static jobject wrap;
static Doc *docs;
static char *txtPath;
static unsigned char *txtBuf;
static long txtLen;
static const char *txtEnc;
static int chapterLimit = 10240;

/* ---------- files and decoding ---------- */

static unsigned char *read_file(const char *path, long *n)
{
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    fseek(f, 0, SEEK_SET);
    unsigned char *b = malloc(size > 0 ? size : 1);
    if (b && size > 0 && fread(b, 1, size, f) != (size_t) size) { free(b); b = NULL; }
    fclose(f);
    *n = size;
    return b;
}

static const char *detect(const unsigned char *b, long n)
{
    for (long i = 0; i < n; ) {
        unsigned c = b[i];
        int k = c < 0x80 ? 0 : (c >> 5) == 6 ? 1 : (c >> 4) == 14 ? 2 : (c >> 3) == 30 ? 3 : -1;
        if (k < 0) return "GB18030";
        for (int j = 1; j <= k && i + j < n; j++)
            if ((b[i + j] & 0xC0) != 0x80) return "GB18030";
        i += k + 1;
    }
    return "UTF-8";
}

/* Decodes through java.lang.String; returns malloc'd UTF-16 (raw, '\r' kept). */
static jchar *decode(JNIEnv *env, const unsigned char *b, long n, const char *enc, int *outLen)
{
    jbyteArray arr = (*env)->NewByteArray(env, (jsize) n);
    if (!arr) { (*env)->ExceptionClear(env); return NULL; }
    (*env)->SetByteArrayRegion(env, arr, 0, (jsize) n, (const jbyte *) b);
    jclass sc = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor = (*env)->GetMethodID(env, sc, "<init>", "([BLjava/lang/String;)V");
    jstring cs = (*env)->NewStringUTF(env, enc);
    jstring s = (*env)->NewObject(env, sc, ctor, arr, cs);
    jchar *t = NULL;
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
    } else {
        int len = (*env)->GetStringLength(env, s);
        t = malloc(sizeof(jchar) * (len + 1));
        (*env)->GetStringRegion(env, s, 0, len, t);
        *outLen = len;
        (*env)->DeleteLocalRef(env, s);
    }
    (*env)->DeleteLocalRef(env, cs);
    (*env)->DeleteLocalRef(env, sc);
    (*env)->DeleteLocalRef(env, arr);
    return t;
}

static int txt_open(const char *path)
{
    free(txtPath);
    free(txtBuf);
    txtPath = NULL;
    txtBuf = read_file(path, &txtLen);
    if (!txtBuf) return -1;
    txtPath = strdup(path);
    txtEnc = detect(txtBuf, txtLen);
    return 0;
}

static int txt_get(const char *path)
{
    if (txtPath && txtBuf && strcmp(txtPath, path) == 0) return 0;
    return txt_open(path);
}

static int is_space(jchar c)
{
    return c == ' ' || c == '\t' || c == '\r' || c == 0x3000 || c == 0xFEFF || c == 0xA0;
}

static int lower_eq(const jchar *t, int n, const char *s)
{
    int k = (int) strlen(s);
    if (n < k) return 0;
    for (int i = 0; i < k; i++) {
        jchar c = t[i];
        if (c >= 'A' && c <= 'Z') c += 32;
        if (c != (jchar) s[i]) return 0;
    }
    return 1;
}

/* ---------- html to text ---------- */

static int tag_is(const jchar *t, int n, const char *name)
{
    int k = (int) strlen(name);
    if (!lower_eq(t, n, name)) return 0;
    return n == k || !((t[k] >= 'a' && t[k] <= 'z') || (t[k] >= 'A' && t[k] <= 'Z') || (t[k] >= '0' && t[k] <= '9'));
}

static int looks_html(const jchar *t, int n)
{
    for (int i = 0; i + 1 < n; i++)
        if (t[i] == '<' && (((t[i + 1] | 32) >= 'a' && (t[i + 1] | 32) <= 'z') || t[i + 1] == '/' || t[i + 1] == '!'))
            return 1;
    return 0;
}

/* Strips tags in place: head/script/style dropped, block tags end a line, entities decoded,
 * other white space folded to one space. */
static int html_strip(jchar *t, int n)
{
    static const char *blocks[] = {"p", "br", "div", "h1", "h2", "h3", "h4", "h5", "h6", "li", "tr", "title", NULL};
    int o = 0, i = 0;
    while (i < n) {
        jchar c = t[i];
        if (c == '<') {
            int j = i + 1;
            while (j < n && t[j] != '>') j++;
            const jchar *g = t + i + 1;
            int gl = j - i - 1, close = gl > 0 && g[0] == '/';
            const jchar *name = g + close;
            int nlen = gl - close;
            if (!close && (tag_is(name, nlen, "head") || tag_is(name, nlen, "script") || tag_is(name, nlen, "style"))) {
                int k = j;     /* skip to the matching close tag */
                while (k + 1 < n && !(t[k] == '<' && t[k + 1] == '/' && (tag_is(t + k + 2, n - k - 2, "head")
                        || tag_is(t + k + 2, n - k - 2, "script") || tag_is(t + k + 2, n - k - 2, "style"))))
                    k++;
                while (k < n && t[k] != '>') k++;
                j = k;
            } else {
                for (int b = 0; blocks[b]; b++)
                    if (tag_is(name, nlen, blocks[b])) {
                        while (o > 0 && t[o - 1] == ' ') o--;
                        if (o > 0 && t[o - 1] != '\n') t[o++] = '\n';
                        break;
                    }
            }
            i = j + 1;
        } else if (c == '&') {
            int j = i + 1;
            while (j < n && j - i < 10 && t[j] != ';') j++;
            jchar r = 0;
            if (j < n && t[j] == ';') {
                const jchar *e = t + i + 1;
                int el = j - i - 1;
                if (el > 1 && e[0] == '#') {
                    long v = 0;
                    int hex = e[1] == 'x' || e[1] == 'X';
                    for (int k = hex ? 2 : 1; k < el; k++) {
                        jchar d = e[k] | (e[k] >= 'A' ? 32 : 0);
                        v = v * (hex ? 16 : 10) + (d >= 'a' ? d - 'a' + 10 : d - '0');
                    }
                    r = v > 0 && v < 0xFFFF ? (jchar) v : '?';
                } else if (el == 4 && lower_eq(e, el, "nbsp")) r = ' ';
                else if (el == 2 && lower_eq(e, el, "lt")) r = '<';
                else if (el == 2 && lower_eq(e, el, "gt")) r = '>';
                else if (el == 3 && lower_eq(e, el, "amp")) r = '&';
                else if (el == 4 && lower_eq(e, el, "quot")) r = '"';
                else if (el == 4 && lower_eq(e, el, "apos")) r = '\'';
            }
            if (r) { t[o++] = r; i = j + 1; } else { t[o++] = c; i++; }
        } else if (c == '\n' || c == '\r' || c == '\t' || c == ' ') {
            if (o > 0 && t[o - 1] != ' ' && t[o - 1] != '\n') t[o++] = ' ';
            i++;
        } else {
            t[o++] = c;
            i++;
        }
    }
    return o;
}

/* ---------- layout ---------- */

static int cwidth(jchar c)
{
    if ((c & 0xFC00) == 0xDC00) return 0;
    if (c < 0x80 || (c >= 0xFF61 && c <= 0xFFDC)) return m.fs / 2;
    return m.fs;
}

static float line_h(void) { return m.fs * 1.5f; }

static void layout(Doc *d)
{
    int tw = m.pw - m.ml - m.mr, cap = 64;
    if (tw < m.fs) tw = m.fs;
    d->lpp = (int) ((m.ph - m.mt - m.mb) / line_h());
    if (d->lpp < 1) d->lpp = 1;
    d->ls = malloc(sizeof(int) * cap);
    d->le = malloc(sizeof(int) * cap);
    d->nl = 0;
    int i = 0;
    while (i < d->len) {
        if (d->t[i] == '\n') { i++; continue; }
        int j = i;
        while (j < d->len && d->t[j] != '\n' && is_space(d->t[j])) j++;
        if (j >= d->len || d->t[j] == '\n') { i = j; continue; }
        int s = i, w = 0;
        while (i < d->len && d->t[i] != '\n') {
            int cw = cwidth(d->t[i]);
            if (w + cw > tw && i > s) break;
            w += cw;
            i++;
        }
        if (i < d->len && i > s + 1 && (d->t[i] & 0xFC00) == 0xDC00) i--;
        if (d->nl == cap) {
            cap *= 2;
            d->ls = realloc(d->ls, sizeof(int) * cap);
            d->le = realloc(d->le, sizeof(int) * cap);
        }
        d->ls[d->nl] = s;
        d->le[d->nl++] = i;
    }
    d->np = d->nl ? (d->nl + d->lpp - 1) / d->lpp : 1;
}

static void free_doc(Doc *d)
{
    free(d->path); free(d->t); free(d->ls); free(d->le); free(d);
}

static void free_docs(void)
{
    while (docs) { Doc *n = docs->next; free_doc(docs); docs = n; }
}

static Doc *find_doc(const char *path, int sb, int eb)
{
    for (Doc *d = docs; d; d = d->next)
        if (d->sb == sb && d->eb == eb && strcmp(d->path, path) == 0) return d;
    return NULL;
}

/* Finds or loads and lays out a chapter: a txt byte range, or a whole html file when sb < 0. */
static Doc *get_doc(JNIEnv *env, const char *path, int sb, int eb)
{
    Doc *d = find_doc(path, sb, eb);
    if (d) return d;
    jchar *t = NULL;
    int len = 0;
    if (sb >= 0) {
        if (txt_get(path) != 0) return NULL;
        long e = eb > txtLen || eb < sb ? txtLen : eb, s = sb > e ? e : sb;
        t = decode(env, txtBuf + s, e - s, txtEnc, &len);
    } else {
        long n;
        unsigned char *b = read_file(path, &n);
        if (!b) return NULL;
        t = decode(env, b, n, detect(b, n), &len);
        free(b);
        if (t && looks_html(t, len)) len = html_strip(t, len);
    }
    if (!t) return NULL;
    int o = 0;
    for (int i = 0; i < len; i++)
        if (t[i] != '\r' && t[i] != 0xFEFF) t[o++] = t[i];
    d = calloc(1, sizeof(Doc));
    d->path = strdup(path);
    d->sb = sb < 0 ? -1 : sb;
    d->eb = sb < 0 ? -1 : eb;
    d->t = t;
    d->len = o;
    layout(d);
    d->next = docs;
    docs = d;
    int k = 0;
    for (Doc *p = docs; p; p = p->next)
        if (++k == MAX_DOCS && p->next) {
            Doc *rest = p->next;
            p->next = NULL;
            while (rest) { Doc *n = rest->next; free_doc(rest); rest = n; }
        }
    return d;
}

static int clamp_page(Doc *d, int p) { return p >= d->np ? d->np - 1 : p; }

/* {first, last} element of page p; p < 0 = whole chapter. */
static void page_range(Doc *d, int p, int r[2])
{
    r[0] = r[1] = 0;
    if (d->nl == 0) return;
    if (p < 0) { r[0] = d->ls[0]; r[1] = d->le[d->nl - 1] - 1; return; }
    p = clamp_page(d, p);
    int a = p * d->lpp, b = a + d->lpp;
    if (b > d->nl) b = d->nl;
    r[0] = d->ls[a];
    r[1] = d->le[b - 1] - 1;
}

static int page_of(Doc *d, int idx)
{
    int p = 0;
    for (int q = 0; q < d->np && q * d->lpp < d->nl; q++)
        if (d->ls[q * d->lpp] <= idx) p = q;
    return p;
}

static float line_top(Doc *d, int li) { return m.mt + (li % d->lpp) * line_h(); }

static int x_of(Doc *d, int li, int idx)
{
    int x = m.ml;
    for (int i = d->ls[li]; i < idx && i < d->le[li]; i++) x += cwidth(d->t[i]);
    return x;
}

/* Element at a point on page p, or -1. Not strict: the nearest line and character. */
static int hit(Doc *d, int p, float x, float y, int strict)
{
    if (d->nl == 0 || p < 0) return -1;
    p = clamp_page(d, p);
    int a = p * d->lpp, b = a + d->lpp;
    if (b > d->nl) b = d->nl;
    int k = (int) ((y - m.mt) / line_h());
    if (y < m.mt) k = -1;
    if (k < 0 || a + k >= b) {
        if (strict) return -1;
        k = k < 0 ? 0 : b - a - 1;
    }
    int li = a + k, xx = m.ml;
    if (x < m.ml) return strict ? -1 : d->ls[li];
    for (int i = d->ls[li]; i < d->le[li]; i++) {
        int cw = cwidth(d->t[i]);
        if (x < xx + cw) return i;
        xx += cw;
    }
    return strict ? -1 : d->le[li] - 1;
}

static jobjectArray rects_by_index(JNIEnv *env, Doc *d, int p, int s, int e)
{
    jclass rc = (*env)->FindClass(env, PKG "BaseJniWarp$ERect");
    jmethodID ctor = (*env)->GetMethodID(env, rc, "<init>", "()V");
    jfieldID fl = (*env)->GetFieldID(env, rc, "left", "F"), ft = (*env)->GetFieldID(env, rc, "top", "F");
    jfieldID fr = (*env)->GetFieldID(env, rc, "right", "F"), fb = (*env)->GetFieldID(env, rc, "bottom", "F");
    float r[64][4];
    int n = 0;
    if (d && d->nl > 0 && p >= 0 && s <= e) {
        p = clamp_page(d, p);
        int a = p * d->lpp, b = a + d->lpp;
        if (b > d->nl) b = d->nl;
        for (int li = a; li < b && n < 64; li++) {
            int x0 = s > d->ls[li] ? s : d->ls[li], x1 = e < d->le[li] - 1 ? e : d->le[li] - 1;
            if (x0 > x1) continue;
            float top = line_top(d, li) + m.fs * 0.25f;
            r[n][0] = (float) x_of(d, li, x0);
            r[n][1] = top;
            r[n][2] = (float) x_of(d, li, x1 + 1);
            r[n][3] = top + m.fs;
            n++;
        }
    }
    jobjectArray arr = (*env)->NewObjectArray(env, n, rc, NULL);
    for (int i = 0; i < n; i++) {
        jobject o = (*env)->NewObject(env, rc, ctor);
        (*env)->SetFloatField(env, o, fl, r[i][0]);
        (*env)->SetFloatField(env, o, ft, r[i][1]);
        (*env)->SetFloatField(env, o, fr, r[i][2]);
        (*env)->SetFloatField(env, o, fb, r[i][3]);
        (*env)->SetObjectArrayElement(env, arr, i, o);
        (*env)->DeleteLocalRef(env, o);
    }
    return arr;
}

static int is_word(jchar c)
{
    return (c >= '0' && c <= '9') || ((c | 32) >= 'a' && (c | 32) <= 'z') || c == '\'';
}

static jobjectArray word_rects(JNIEnv *env, Doc *d, int p, float x, float y)
{
    int i = d ? hit(d, p, x, y, 1) : -1;
    if (i < 0) return rects_by_index(env, NULL, 0, 0, -1);
    int s = i, e = i;
    if (is_word(d->t[i])) {
        while (s > 0 && is_word(d->t[s - 1])) s--;
        while (e + 1 < d->len && is_word(d->t[e + 1])) e++;
    }
    return rects_by_index(env, d, p, s, e);
}

static int draw(JNIEnv *env, Doc *d, int p, jobject bitmap)
{
    if (d->nl == 0 || p < 0 || p >= d->np) return 0;
    jclass cc = (*env)->FindClass(env, "android/graphics/Canvas");
    jclass pc = (*env)->FindClass(env, "android/graphics/Paint");
    if (!cc || !pc) { (*env)->ExceptionClear(env); return -1; }
    jobject canvas = (*env)->NewObject(env, cc, (*env)->GetMethodID(env, cc, "<init>", "(Landroid/graphics/Bitmap;)V"), bitmap);
    jobject paint = (*env)->NewObject(env, pc, (*env)->GetMethodID(env, pc, "<init>", "(I)V"), 1);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return -1; }
    (*env)->CallVoidMethod(env, paint, (*env)->GetMethodID(env, pc, "setColor", "(I)V"), fgColor != -1 ? fgColor : m.fg);
    (*env)->CallVoidMethod(env, paint, (*env)->GetMethodID(env, pc, "setTextSize", "(F)V"), (jfloat) m.fs);
    jmethodID dt = (*env)->GetMethodID(env, cc, "drawText", "([CIIFFLandroid/graphics/Paint;)V");
    int a = p * d->lpp, b = a + d->lpp;
    if (b > d->nl) b = d->nl;
    for (int li = a; li < b && !(*env)->ExceptionCheck(env); li++) {
        int n = d->le[li] - d->ls[li];
        jcharArray chars = (*env)->NewCharArray(env, n);
        (*env)->SetCharArrayRegion(env, chars, 0, n, d->t + d->ls[li]);
        float base = line_top(d, li) + m.fs * 1.13f, x = (float) m.ml;
        for (int j = 0; j < n; j++) {
            jchar c = d->t[d->ls[li] + j];
            int cw = cwidth(c);
            if (cw > 0 && !is_space(c)) {
                int cnt = (c & 0xFC00) == 0xD800 && j + 1 < n ? 2 : 1;
                (*env)->CallVoidMethod(env, canvas, dt, chars, j, cnt, x, base, paint);
                if ((*env)->ExceptionCheck(env)) break;
            }
            x += cw;
        }
        (*env)->DeleteLocalRef(env, chars);
    }
    int ok = !(*env)->ExceptionCheck(env);
    (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, paint);
    (*env)->DeleteLocalRef(env, canvas);
    return ok ? 0 : -1;
}

/* ---------- JNI helpers ---------- */

typedef struct { char path[4096]; int sb, eb, page; } PIdx;

static void jstr(JNIEnv *env, jstring s, char *out, int cap)
{
    out[0] = 0;
    if (!s) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, cap, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static int int_field(JNIEnv *env, jobject o, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, o);
    int v = (*env)->GetIntField(env, o, (*env)->GetFieldID(env, c, name, "I"));
    (*env)->DeleteLocalRef(env, c);
    return v;
}

static void str_field(JNIEnv *env, jobject o, const char *name, char *out, int cap)
{
    jclass c = (*env)->GetObjectClass(env, o);
    jstring s = (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, c, name, "Ljava/lang/String;"));
    jstr(env, s, out, cap);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, c);
}

/* Reads an nTxtWrap.ETxtPageIndex and returns its chapter. */
static Doc *txt_doc(JNIEnv *env, jobject idx, PIdx *pi)
{
    if (!idx) return NULL;
    str_field(env, idx, "txtPath", pi->path, sizeof pi->path);
    pi->sb = int_field(env, idx, "startByte");
    pi->eb = int_field(env, idx, "endByte");
    pi->page = int_field(env, idx, "pageIndexInChapter");
    return get_doc(env, pi->path, pi->sb < 0 ? 0 : pi->sb, pi->eb);
}

/* Reads an nDRWrap.EPageIndex and returns its chapter. */
static Doc *dr_doc(JNIEnv *env, jobject idx, PIdx *pi)
{
    if (!idx) return NULL;
    str_field(env, idx, "htmlPath", pi->path, sizeof pi->path);
    pi->page = int_field(env, idx, "pageIndexInChapter");
    return get_doc(env, pi->path, -1, -1);
}

static float pt(JNIEnv *env, jobject p, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, p);
    float v = (*env)->GetFloatField(env, p, (*env)->GetFieldID(env, c, name, "F"));
    (*env)->DeleteLocalRef(env, c);
    return v;
}

static jintArray int_pair(JNIEnv *env, int a, int b)
{
    jint v[2] = {a, b};
    jintArray r = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, r, 0, 2, v);
    return r;
}

static void read_metrics(JNIEnv *env)
{
    if (!wrap) return;
    m.pw = int_field(env, wrap, "pageWidth");
    m.ph = int_field(env, wrap, "pageHeight");
    m.ml = int_field(env, wrap, "paddingLeft");
    m.mt = int_field(env, wrap, "paddingTop");
    m.mr = int_field(env, wrap, "paddingRight");
    m.mb = int_field(env, wrap, "paddingBottom");
    m.fs = int_field(env, wrap, "fontSize");
    m.fg = int_field(env, wrap, "foreColor");
    if (m.fs <= 0) m.fs = 32;
    if (m.pw <= 0) m.pw = 720;
    if (m.ph <= 0) m.ph = 1280;
}

#define LOCK pthread_mutex_lock(&lock)
#define UNLOCK pthread_mutex_unlock(&lock)
#define FN(ret, cls, name) JNIEXPORT ret JNICALL Java_com_dangdang_reader_dread_jni_##cls##_##name

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) { return JNI_VERSION_1_6; }

/* ---------- calls by page ---------- */

/* Calls that take a page index (nTxtWrap.ETxtPageIndex or nDRWrap.EPageIndex), read by rd. */
typedef Doc *(*Reader)(JNIEnv *, jobject, PIdx *);

static jintArray page_start_end(JNIEnv *env, jobject idx, Reader rd)
{
    PIdx pi;
    int r[2] = {0, 0};
    LOCK;
    Doc *d = rd(env, idx, &pi);
    if (d) page_range(d, pi.page, r);
    UNLOCK;
    return int_pair(env, r[0], r[1]);
}

static jint draw_page(JNIEnv *env, jobject idx, jobject bitmap, Reader rd)
{
    PIdx pi;
    LOCK;
    Doc *d = rd(env, idx, &pi);
    int r = d ? draw(env, d, pi.page, bitmap) : -1;
    UNLOCK;
    return r;
}

/* Chapter text from s to e, both included; the page is not used. */
static jstring get_text(JNIEnv *env, jobject idx, int s, int e, Reader rd)
{
    PIdx pi;
    LOCK;
    Doc *d = rd(env, idx, &pi);
    if (s < 0) s = 0;
    if (d && e > d->len - 1) e = d->len - 1;
    jstring r = d ? (*env)->NewString(env, d->t + s, s <= e ? e - s + 1 : 0) : (*env)->NewStringUTF(env, "");
    UNLOCK;
    return r;
}

static jobjectArray rects_index(JNIEnv *env, jobject idx, int s, int e, Reader rd)
{
    PIdx pi;
    LOCK;
    Doc *d = rd(env, idx, &pi);
    jobjectArray r = rects_by_index(env, d, pi.page, s, e);
    UNLOCK;
    return r;
}

static int hit_point(JNIEnv *env, Doc *d, int page, jobject p, int strict)
{
    return d && p ? hit(d, page, pt(env, p, "x"), pt(env, p, "y"), strict) : -1;
}

static jobjectArray rects_points(JNIEnv *env, jobject idx, jobject p1, jobject p2, Reader rd)
{
    PIdx pi;
    LOCK;
    Doc *d = rd(env, idx, &pi);
    int a = hit_point(env, d, pi.page, p1, 0), b = hit_point(env, d, pi.page, p2, 0);
    jobjectArray r = a < 0 || b < 0 ? rects_by_index(env, NULL, 0, 0, -1)
            : a <= b ? rects_by_index(env, d, pi.page, a, b) : rects_by_index(env, d, pi.page, b, a);
    UNLOCK;
    return r;
}

static jobjectArray rects_word(JNIEnv *env, jobject idx, jobject p, Reader rd)
{
    PIdx pi;
    LOCK;
    Doc *d = rd(env, idx, &pi);
    jobjectArray r = word_rects(env, p ? d : NULL, pi.page, p ? pt(env, p, "x") : 0, p ? pt(env, p, "y") : 0);
    UNLOCK;
    return r;
}

static jintArray start_end(JNIEnv *env, jobject idx, jobject p1, jobject p2, Reader rd)
{
    PIdx pi;
    LOCK;
    Doc *d = rd(env, idx, &pi);
    int a = hit_point(env, d, pi.page, p1, 0), b = hit_point(env, d, pi.page, p2, 0);
    UNLOCK;
    return int_pair(env, a, b);
}

static jint element_at(JNIEnv *env, jobject idx, jobject p, Reader rd)
{
    PIdx pi;
    LOCK;
    Doc *d = rd(env, idx, &pi);
    int r = hit_point(env, d, pi.page, p, 1);
    UNLOCK;
    return r;
}

#define PAGE_FNS(cls, rd) \
FN(jintArray, cls, getPageStartAndEndIndex)(JNIEnv *env, jobject o, jobject idx) \
    { return page_start_end(env, idx, rd); } \
FN(jint, cls, drawPage)(JNIEnv *env, jobject o, jobject idx, jobject bitmap) \
    { return draw_page(env, idx, bitmap, rd); } \
FN(jstring, cls, getText)(JNIEnv *env, jobject o, jobject idx, jint s, jint e) \
    { return get_text(env, idx, s, e, rd); } \
FN(jobjectArray, cls, getSelectedRectsByIndex)(JNIEnv *env, jobject o, jobject idx, jint s, jint e) \
    { return rects_index(env, idx, s, e, rd); } \
FN(jobjectArray, cls, getSelectedRectsByPoint)(JNIEnv *env, jobject o, jobject idx, jobject p1, jobject p2) \
    { return rects_points(env, idx, p1, p2, rd); } \
FN(jobjectArray, cls, getWordRectsByPoint)(JNIEnv *env, jobject o, jobject idx, jobject p) \
    { return rects_word(env, idx, p, rd); } \
FN(jintArray, cls, getSelectedStartAndEndIndex)(JNIEnv *env, jobject o, jobject idx, jobject p1, jobject p2) \
    { return start_end(env, idx, p1, p2, rd); } \
FN(jint, cls, getElementIndexByPoint)(JNIEnv *env, jobject o, jobject idx, jobject p) \
    { return element_at(env, idx, p, rd); }

PAGE_FNS(nTxtWrap, txt_doc)
PAGE_FNS(nDRWrap, dr_doc)

/* ---------- BaseJniWarp ---------- */

FN(jint, BaseJniWarp, getKernelVersion)(JNIEnv *env, jclass c) { return 1; }

FN(jint, BaseJniWarp, getCompVersion)(JNIEnv *env, jclass c) { return 1; }

/* The stand-in draws with the platform's default typeface. */
FN(void, BaseJniWarp, setCurDefaultFont)(JNIEnv *env, jobject o, jstring name, jstring path, jstring face) { }

FN(void, BaseJniWarp, addBasicFont)(JNIEnv *env, jobject o, jstring name, jstring path, jstring face) { }

/* The background is painted by the Java side; -1 keeps the WrapClass text colour. */
FN(void, BaseJniWarp, setBkForeColor)(JNIEnv *env, jobject o, jint bg, jint fg)
{
    LOCK; fgColor = fg; UNLOCK;
}

FN(void, BaseJniWarp, resetData)(JNIEnv *env, jobject o)
{
    LOCK; read_metrics(env); free_docs(); UNLOCK;
}

FN(void, BaseJniWarp, clearData)(JNIEnv *env, jobject o)
{
    LOCK;
    free_docs();
    free(txtPath); free(txtBuf);
    txtPath = NULL; txtBuf = NULL;
    UNLOCK;
}

/* ---------- nDRWrap ---------- */

FN(void, nDRWrap, initParseEngine)(JNIEnv *env, jclass c, jobject w)
{
    LOCK;
    if (wrap) (*env)->DeleteGlobalRef(env, wrap);
    wrap = w ? (*env)->NewGlobalRef(env, w) : NULL;
    read_metrics(env);
    free_docs();
    UNLOCK;
}

FN(jint, nDRWrap, getPageCountForReader)(JNIEnv *env, jobject o, jstring path, jint type, jboolean flag)
{
    char p[4096];
    jstr(env, path, p, sizeof p);
    LOCK;
    Doc *d = get_doc(env, p, -1, -1);
    int n = d ? d->np : -1;
    UNLOCK;
    return n;
}

FN(jboolean, nDRWrap, isInPageInfoCache)(JNIEnv *env, jobject o, jstring path)
{
    char p[4096];
    jstr(env, path, p, sizeof p);
    LOCK;
    int r = find_doc(p, -1, -1) != NULL;
    UNLOCK;
    return r;
}

FN(jint, nDRWrap, getPageByIndex)(JNIEnv *env, jobject o, jstring path, jint idx)
{
    char p[4096];
    jstr(env, path, p, sizeof p);
    LOCK;
    Doc *d = get_doc(env, p, -1, -1);
    int r = d ? page_of(d, idx) : -1;
    UNLOCK;
    return r;
}

/* The stand-in has no links or images: every tap is a plain one (type 0). */
FN(jobject, nDRWrap, clickEvent)(JNIEnv *env, jobject o, jobject idx, jobject p)
{
    jclass c = (*env)->FindClass(env, PKG "nDRWrap$EResult");
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
}

/* ---------- nTxtWrap ---------- */

FN(jint, nTxtWrap, openFile)(JNIEnv *env, jobject o, jstring path)
{
    char p[4096];
    jstr(env, path, p, sizeof p);
    LOCK;
    int r = txt_open(p);
    UNLOCK;
    return r;
}

FN(void, nTxtWrap, setChapterSizeLimit)(JNIEnv *env, jobject o, jint limit)
{
    LOCK; chapterLimit = limit > 0 ? limit : 10240; UNLOCK;
}

static int heading(const jchar *t, int n)
{
    static const jchar nums[] = {0x96F6, 0x3007, 0x4E00, 0x4E8C, 0x4E09, 0x56DB, 0x4E94, 0x516D, 0x4E03,
            0x516B, 0x4E5D, 0x5341, 0x767E, 0x5343, 0x4E07, 0x4E24, 0};          /* 零〇一二...十百千万两 */
    static const jchar units[] = {0x7AE0, 0x8282, 0x56DE, 0x5377, 0x96C6, 0x90E8, 0x7BC7, 0}; /* 章节回卷集部篇 */
    static const jchar words[][2] = {{0x5E8F, 0x7AE0}, {0x6954, 0x5B50}, {0x5F15, 0x5B50}, {0x5E8F, 0x8A00},
            {0x524D, 0x8A00}, {0x540E, 0x8BB0}, {0x5C3E, 0x58F0}, {0x756A, 0x5916}};  /* 序章 楔子 引子 序言 前言 后记 尾声 番外 */
    if (n >= 3 && t[0] == 0x7B2C) {                                                  /* 第 */
        int j = 1;
        for (;; j++) {
            jchar c = t[j];
            int num = (c >= '0' && c <= '9') || (c >= 0xFF10 && c <= 0xFF19);
            for (int k = 0; !num && nums[k]; k++) num = c == nums[k];
            if (!num || j >= n - 1) break;
        }
        if (j > 1 && j < n)
            for (int k = 0; units[k]; k++) if (t[j] == units[k]) return 1;
    }
    if (n >= 9 && lower_eq(t, n, "chapter") && (t[7] == ' ' || (t[7] >= '0' && t[7] <= '9')))
        return 1;
    for (int k = 0; k < 8 && n >= 2; k++)
        if (t[0] == words[k][0] && t[1] == words[k][1]) return 1;
    return 0;
}

static int blank(long a, long b)
{
    for (long i = a; i < b; i++)
        if (txtBuf[i] > 0x20 && !(i < 3 && (txtBuf[i] == 0xEF || txtBuf[i] == 0xBB || txtBuf[i] == 0xBF)))
            return 0;
    return 1;
}

static void emit(JNIEnv *env, jobject h, jmethodID mid, jstring path, const jchar *title, int tl, long a, long b)
{
    jstring t = title ? (*env)->NewString(env, title, tl) : NULL;
    (*env)->CallVoidMethod(env, h, mid, path, t, (jint) a, (jint) b);
    if (t) (*env)->DeleteLocalRef(env, t);
}

/* Untitled text, cut at line ends into pieces of at most chapterLimit bytes. */
static void emit_untitled(JNIEnv *env, jobject h, jmethodID mid, jstring path, long a, long b)
{
    while (a < b && !(*env)->ExceptionCheck(env)) {
        long e = b;
        if (b - a > chapterLimit) {
            e = a + chapterLimit;
            while (e > a && txtBuf[e - 1] != '\n') e--;
            if (e == a) {
                e = a + chapterLimit;
                while (e < b && txtBuf[e - 1] != '\n') e++;
            }
            if (blank(e, b)) e = b;
        }
        emit(env, h, mid, path, NULL, 0, a, e);
        a = e;
    }
}

FN(jint, nTxtWrap, getChapterList)(JNIEnv *env, jobject o, jstring path, jobject handle)
{
    char p[4096];
    jstr(env, path, p, sizeof p);
    jclass hc = (*env)->GetObjectClass(env, handle);
    jmethodID mid = (*env)->GetMethodID(env, hc, "setTxtChapter", "(Ljava/lang/String;Ljava/lang/String;II)V");
    LOCK;
    int tl = 0;
    jchar *t = txt_get(p) == 0 ? decode(env, txtBuf, txtLen, txtEnc, &tl) : NULL;
    if (!t) { UNLOCK; return -1; }
    /* '\n' is one byte and one char in every supported encoding, so lines match up. */
    int cap = 64, nh = 0;
    long *hb = malloc(sizeof(long) * cap);
    int *hs = malloc(sizeof(int) * cap), *hn = malloc(sizeof(int) * cap);
    long bp = 0;
    int tp = 0;
    while (bp < txtLen) {
        long be = bp;
        int te = tp;
        while (be < txtLen && txtBuf[be] != '\n') be++;
        while (te < tl && t[te] != '\n') te++;
        int s = tp, e = te;
        while (s < e && is_space(t[s])) s++;
        while (e > s && is_space(t[e - 1])) e--;
        if (be - bp <= 200 && e - s > 0 && e - s <= 40 && heading(t + s, e - s)) {
            if (nh == cap) {
                cap *= 2;
                hb = realloc(hb, sizeof(long) * cap);
                hs = realloc(hs, sizeof(int) * cap);
                hn = realloc(hn, sizeof(int) * cap);
            }
            hb[nh] = bp; hs[nh] = s; hn[nh++] = e - s;
        }
        bp = be + 1;
        tp = te + 1;
    }
    if (nh == 0) {
        emit_untitled(env, handle, mid, path, 0, txtLen);
    } else {
        if (blank(0, hb[0])) hb[0] = 0;
        else emit_untitled(env, handle, mid, path, 0, hb[0]);
        for (int k = 0; k < nh && !(*env)->ExceptionCheck(env); k++)
            emit(env, handle, mid, path, t + hs[k], hn[k], hb[k], k + 1 < nh ? hb[k + 1] : txtLen);
    }
    free(hb); free(hs); free(hn); free(t);
    UNLOCK;
    return (*env)->ExceptionCheck(env) ? -1 : 0;
}

FN(jint, nTxtWrap, getPageCount)(JNIEnv *env, jobject o, jstring path, jint sb, jint eb, jboolean cont)
{
    char p[4096];
    jstr(env, path, p, sizeof p);
    LOCK;
    Doc *d = get_doc(env, p, sb < 0 ? 0 : sb, eb);
    int n = d ? d->np : -1;
    UNLOCK;
    return n;
}

FN(jboolean, nTxtWrap, isInPageInfoCache)(JNIEnv *env, jobject o, jstring path, jint sb, jint eb)
{
    char p[4096];
    jstr(env, path, p, sizeof p);
    LOCK;
    int r = find_doc(p, sb < 0 ? 0 : sb, eb) != NULL;
    UNLOCK;
    return r;
}

FN(jint, nTxtWrap, getPageByIndex)(JNIEnv *env, jobject o, jstring path, jint sb, jint eb, jint idx)
{
    char p[4096];
    jstr(env, path, p, sizeof p);
    LOCK;
    Doc *d = get_doc(env, p, sb < 0 ? 0 : sb, eb);
    int r = d ? page_of(d, idx) : -1;
    UNLOCK;
    return r;
}

/* Reports each page of the chapter as {first, last} element to ChaterInfoHandler.addPageInfo. */
FN(jint, nTxtWrap, getChapterInfo)(JNIEnv *env, jobject o, jstring path, jint sb, jint eb, jobject handler)
{
    char p[4096];
    jstr(env, path, p, sizeof p);
    jclass hc = (*env)->GetObjectClass(env, handler);
    jmethodID add = (*env)->GetMethodID(env, hc, "addPageInfo", "(II)V");
    LOCK;
    Doc *d = get_doc(env, p, sb < 0 ? 0 : sb, eb);
    for (int k = 0; d && k < d->np && !(*env)->ExceptionCheck(env); k++) {
        int r[2];
        page_range(d, k, r);
        (*env)->CallVoidMethod(env, handler, add, r[0], r[1]);
    }
    UNLOCK;
    return d ? 0 : -1;
}
