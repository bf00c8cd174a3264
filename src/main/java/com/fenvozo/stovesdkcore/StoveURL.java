/*
 * Builds every server address from one base that is read once, when the class is first loaded. The
 * system property must therefore be set before that, because later changes never reach these
 * constants.
 */
package com.fenvozo.stovesdkcore;

/**
 * Every address the SDK uses, built from one server setting: the system property stove.server
 * (for example http://127.0.0.1:8080 for the server stand-in in stubs/). The SDK web pages take
 * the game id through String.format.
 */
public class StoveURL {
	public static final String STOVE_SERVER = System.getProperty("stove.server", "https://api.live.example");

	public static final String STOVE_SERVER_API_AUTH_ACCESS_TOKEN = STOVE_SERVER + "/auth/v1/web_token";
	public static final String STOVE_SERVER_API_AUTH_CHANGE_PASSWD = STOVE_SERVER + "/auth/v1/change_password";
	public static final String STOVE_SERVER_API_POLICY_USABLE = STOVE_SERVER + "/policy/v1/management_usable";
	public static final String STOVE_SERVER_API_ANALYSIS = STOVE_SERVER + "/analysis/v1/funnel";

	public static final String STOVE_SERVER_URL_SDKWEB_TERMS_OF_USE = STOVE_SERVER + "/sdk-web/terms/service.html?game_id=%s";
	public static final String STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY_DETAIL = STOVE_SERVER + "/sdk-web/terms/privacy.html?game_id=%s";
	public static final String STOVE_SERVER_URL_SDKWEB_MANAGEMENT = STOVE_SERVER + "/sdk-web/terms/management.html?game_id=%s";
}
