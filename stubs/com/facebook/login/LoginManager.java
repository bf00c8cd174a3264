/* Stand-in for the sign-in SDK (not rebuilt): only the members the SDK's screens call. */
package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Starts a sign-in for result and reads its answer: RESULT_OK with the extra access_token signs
 * in, an extra error fails, anything else is a cancel.
 */
public class LoginManager {
	public static final String ACTION_SIGN_IN = "com.facebook.stub.SIGN_IN";
	public static final String EXTRA_PERMISSIONS = "permissions";
	public static final String EXTRA_ACCESS_TOKEN = "access_token";
	public static final String EXTRA_ERROR = "error";
	public static final int REQUEST_CODE = 64206;

	private static final LoginManager sInstance = new LoginManager();

	public static LoginManager getInstance() {
		return sInstance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
				String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
				if (error != null) {
					callback.onError(new FacebookException(error));
				} else if (resultCode == Activity.RESULT_OK && token != null) {
					AccessToken.setCurrentAccessToken(new AccessToken(token));
					// This LoginResult carries no token, unlike the real one, which holds the new
					// AccessToken.
					callback.onSuccess(new LoginResult());
				} else {
					callback.onCancel();
				}
			}
		});
	}

	public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
		if (!FacebookSdk.isInitialized()) {
			throw new FacebookException("The SDK has not been initialized.");
		}
		// An intent with the stub's own action, left for the test to answer; the real call opens
		// the SDK's sign-in screen.
		Intent intent = new Intent(ACTION_SIGN_IN);
		intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
		fragment.startActivityForResult(intent, REQUEST_CODE);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
