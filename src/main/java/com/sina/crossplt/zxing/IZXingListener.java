/*
 * Callbacks ZXingCaptureCamera uses to pick each frame's crop area and report results.
 */
package com.sina.crossplt.zxing;

import android.graphics.Rect;

public interface IZXingListener {
	
	public abstract Rect OnImageCropper(int nImageWidth, int nImageHeight);
	public abstract boolean OnImageDecode(int nErrorCode, String strResult);
	
}
