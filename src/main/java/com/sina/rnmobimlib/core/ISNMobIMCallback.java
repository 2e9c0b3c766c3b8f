/*
 * Receives progress and the final success or error of an IM operation.
 */
package com.sina.rnmobimlib.core;

public interface ISNMobIMCallback {
    void onSuccess();
    void onError(int i, String s);
    void onProgress(int i, String s);
}
