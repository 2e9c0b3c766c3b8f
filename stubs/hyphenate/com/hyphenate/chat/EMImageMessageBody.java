/*
 * Stand-in for the Hyphenate IM SDK and its chat server (neither can be had here): a small
 * in-memory replacement with only the members this project calls.
 */
package com.hyphenate.chat;

import android.graphics.BitmapFactory;

import java.io.File;

/**
 * An image message's local file and its size. Nothing is uploaded here, so the remote URLs stay
 * empty, and no thumbnail is scaled: the image is its own thumbnail.
 */
public class EMImageMessageBody extends EMMessageBody {
    private final String mLocalUrl;
    private final int mWidth;
    private final int mHeight;

    public EMImageMessageBody(File imageFile) {
        mLocalUrl = imageFile.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mLocalUrl, options);
        mWidth = Math.max(options.outWidth, 0);
        mHeight = Math.max(options.outHeight, 0);
    }

    public String getLocalUrl() {
        return mLocalUrl;
    }

    public String thumbnailLocalPath() {
        return mLocalUrl;
    }

    public String getRemoteUrl() {
        return "";
    }

    public String getThumbnailUrl() {
        return "";
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
