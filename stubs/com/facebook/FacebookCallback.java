/* Stand-in for the sign-in SDK (not rebuilt): only the members the SDK's screens call. */
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
