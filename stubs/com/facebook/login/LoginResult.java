/* Stand-in for the sign-in SDK (not rebuilt): only the members the SDK's screens call. */
package com.facebook.login;

/** A finished sign-in; its token is then AccessToken.getCurrentAccessToken(). */
public class LoginResult {
}
