/*
 * Callback that CpltUtil.OnEvent calls with each event's name and argument string.
 */
package com.sina.crossplt;

public interface ICpltEventListener {
	public void OnEvent(String EventName, String EventArgs);
}
