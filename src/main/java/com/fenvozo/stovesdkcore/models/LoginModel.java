/*
 * An immutable result handed to StoveNotifier's listener. The tests expect code 0 with "Success"
 * and -1 with "Fail".
 */
package com.fenvozo.stovesdkcore.models;

/** A login result for the game: its request id, 0 or an error code, and a message. */
public class LoginModel {
	private final String requestId;
	private final int code;
	private final String message;

	public LoginModel(String requestId, int code, String message) {
		this.requestId = requestId;
		this.code = code;
		this.message = message;
	}

	public String getRequestId() {
		return requestId;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
