/*
 * Extends LoginModel with one immutable screen number, set at construction and read through
 * getUiNumber.
 */
package com.fenvozo.stovesdkcore.models;

/** The result of a screen the game launched: its login fields and the number of that screen. */
public class LaunchUIModel extends LoginModel {
	private final int uiNumber;

	public LaunchUIModel(String requestId, int code, String message, int uiNumber) {
		super(requestId, code, message);
		this.uiNumber = uiNumber;
	}

	public int getUiNumber() {
		return uiNumber;
	}
}
