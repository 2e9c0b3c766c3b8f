/*
 * Stand-in for the Hyphenate IM SDK and its chat server (neither can be had here): a small
 * in-memory replacement with only the members this project calls.
 */
package com.hyphenate.chat;

import java.io.File;

/**
 * An image message's local file. Nothing is uploaded here, so the remote URLs stay empty, and no
 * thumbnail is scaled: the image is its own thumbnail.
 */
public class EMImageMessageBody extends EMMessageBody {
    private final String mLocalUrl;

    public EMImageMessageBody(File imageFile) {
        mLocalUrl = imageFile.getAbsolutePath();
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
}
