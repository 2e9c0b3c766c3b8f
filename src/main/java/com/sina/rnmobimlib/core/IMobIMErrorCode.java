/*
 * Integer result codes passed through callbacks and connection events to JavaScript; NO_ERROR (0)
 * is the only success value.
 */
package com.sina.rnmobimlib.core;

public interface IMobIMErrorCode {
    public static final int NO_ERROR                    = 0;
    public static final int UNKNOWN_ERROR               = -1;
    public static final int NOT_INITED                  = -2;

    public static final int USER_LOGIN_ANOTHER_DEVICE   = 206;
    public static final int USER_REMOVED                = 207;

    public static final int USER_FORBIDDEN              = 305;
}
