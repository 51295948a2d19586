package com.dangdang.reader.dread.jni;

/**
 * Calls shared by the native text and html engines. The engine keeps one global state, so fonts,
 * colours and caches set through any instance apply to all of them.
 */
public class BaseJniWarp {

    public static native int getKernelVersion();

    public static native int getCompVersion();

    public native void setCurDefaultFont(String fontName, String fontPath, String faceName);

    public native void addBasicFont(String fontName, String fontPath, String faceName);

    /**
     * -1, -1 keeps the colours of the WrapClass given to nDRWrap.initParseEngine.
     */
    public native void setBkForeColor(int bgColor, int foreColor);

    /**
     * Re-reads the page metrics from the WrapClass and drops all page layouts.
     */
    public native void resetData();

    /**
     * Frees the open file and all page layouts.
     */
    public native void clearData();

    /**
     * A point on the page in pixels. Equal points have equal coordinates.
     */
    public static class EPoint {
        public float x;

        public float y;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof EPoint)) {
                return false;
            }
            EPoint p = (EPoint) o;
            return x == p.x && y == p.y;
        }

        @Override
        public int hashCode() {
            return 31 * Float.floatToIntBits(x + 0f) + Float.floatToIntBits(y + 0f);
        }
    }

    /**
     * A rectangle on the page in pixels; filled by the native code.
     */
    public static class ERect {
        public float left;

        public float top;

        public float right;

        public float bottom;
    }
}
