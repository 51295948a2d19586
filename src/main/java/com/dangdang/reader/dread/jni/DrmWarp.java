package com.dangdang.reader.dread.jni;

/**
 * The native DRM layer: a per-install device key, the device-bound transform of stored book keys,
 * and the check of a book key (certificate) issued by the store server.
 */
public class DrmWarp {
    private static DrmWarp instance;

    private DrmWarp() {
    }

    public static synchronized DrmWarp getInstance() {
        if (instance == null) {
            instance = new DrmWarp();
        }
        return instance;
    }

    /**
     * Loads the device key from privateDir, making it on first use; returns 0, or -1 on failure.
     */
    public native int init(String publicDir, String privateDir);

    public native void setBasePackageName(String packageName, boolean isTestEnv);

    /**
     * Returns the length of the device public key, or -1 when there is none.
     */
    public native int getPublicKeyN();

    public native String getPublicKey();

    /**
     * Transforms data with the device key; the result is read with getEnCryptData.
     */
    public native int enCrypt(byte[] data);

    /**
     * Returns the result of the last enCrypt, never null.
     */
    public native byte[] getEnCryptData();

    /**
     * Takes a stored book key (the enCrypt result of a certificate) for the book; returns 0 when
     * the certificate is valid for mediaId, else -1. keyPath and isFull are not used.
     */
    public native int initBookKey(String keyPath, byte[] bookKey, String mediaId, boolean isFull);

    /**
     * Returns 1 when the last book key given to initBookKey is valid, else 0.
     */
    public native int verifyRSAKey();
}
