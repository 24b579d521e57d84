/*
 * Outcome of a platform sign-in or account switch: account id, session and type, or a failure
 * message.
 */
package com.almevia;

public interface LoginCallback
{
	void loginSuccess(String id, String session, String type);

	void loginFail(String msg);
}
