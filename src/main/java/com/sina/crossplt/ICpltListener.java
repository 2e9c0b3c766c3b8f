/*
 * Receives the native response code and string from CpltUtil's asynchronous invoke on the main
 * thread.
 */
package com.sina.crossplt;

public interface ICpltListener {
	public abstract int OnResponse(int nResponseCode, String strResponseData);
}
