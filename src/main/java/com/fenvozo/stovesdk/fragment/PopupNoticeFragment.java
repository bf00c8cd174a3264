/*
 * Shows a notice web page in a popup and reports how it was closed through StoveNotifier.
 * onCreateView reads the launching intent first. In manual mode it loads one noticeUrl and exposes
 * a JavaScript bridge that can fetch a Facebook access token. Otherwise it shows a list of
 * notices, one per activity, with a checkbox that saves the shown notice's sequence. layoutInit
 * must run after those intent fields are set, because it picks the URL and the checkbox visibility
 * from them. The page client and the bridge share pageUrl, which decides whether bridge answers
 * are delivered.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.JsonElement;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.NoticeListInfo;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupNoticeFragment extends StoveCoreFragment {
	private final String TAG = "PopupNoticeFragment";
	private RelativeLayout llCheckArea;
	private LinearLayout llClose;
	private CheckBox cbCheck;
	private WebView wvNotice;
	/**
	 * Notices still to show; index 0 is always the one on screen.
	 */
	private ArrayList<NoticeListInfo> noticeList;
	/**
	 * Passed back in every LaunchUIModel and forwarded to the next notice's activity.
	 */
	private String requestId;
	private boolean isManual;
	private String noticeUrl;
	/**
	 * URL of the page whose load most recently began; null until the first page starts.
	 */
	private String pageUrl;
	/**
	 * Created only in manual mode, together with the Facebook login callback registration.
	 */
	private CallbackManager callbackManager;
	private StoveNativeScriptInterface stoveScript;
	private String callbackFacebook;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(S.getLayoutId(getActivity(), "fragment_popupnotice"), container, false);

		if (getActivity().getIntent() != null) {
			try {
				requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
				// If the extra is absent, getStringExtra gives null and equalsIgnoreCase throws,
				// which the catch below turns into a logged error and finish.
				isManual = getActivity().getIntent().getStringExtra("isManual").equalsIgnoreCase("true");

				if (isManual) {
					AnalysisWrapper.getInstance().send(
							getActivity(),
							AnalysisWrapper.FunnelCode.Main.code("10", "12"),
							AnalysisWrapper.ResultCode.Success);
					if (getActivity().getIntent().getStringExtra("noticeUrl") != null) {
						noticeUrl = getActivity().getIntent().getStringExtra("noticeUrl");
					}

					// The SDK is initialized before the CallbackManager is created. Login results
					// reach the callback through onActivityResult, and each outcome answers the
					// oldest pending getFacebookAccessToken callback id.
					FacebookSdk.sdkInitialize(getContext().getApplicationContext());
					callbackManager = CallbackManager.Factory.create();
					LoginManager.getInstance().registerCallback(callbackManager,
							new FacebookCallback<LoginResult>() {
								@Override
								public void onSuccess(LoginResult loginResult) {
									stoveScript.callback(
											stoveScript.getCallbackList("getFacebookAccessToken"), null, AccessToken.getCurrentAccessToken().getToken());
								}

								@Override
								public void onCancel() {
									stoveScript.callback(
											stoveScript.getCallbackList("getFacebookAccessToken"), "User canceled.", "");
								}

								@Override
								public void onError(FacebookException exception) {
									stoveScript.callback(
											stoveScript.getCallbackList("getFacebookAccessToken"), "Facebook error -> " + exception.getMessage(), "");
								}
							});
				} else {
					AnalysisWrapper.getInstance().send(getActivity(),
							AnalysisWrapper.FunnelCode.SetCharacter.code("04", "00"),
							AnalysisWrapper.ResultCode.Success);
					// The list is read only when the extra is present.
					if (getActivity().getIntent().getSerializableExtra("notice_list") != null) {
						noticeList = getActivity().getIntent().getParcelableArrayListExtra("notice_list");
					}
				}
			} catch (Exception e) {
				StoveLogger.e(TAG, "NoticeInfo Parsing Error.");
				// Returns the bare inflated view, so no listeners or page are set up.
				finish();
				return v;
			}
		}

		layoutInit(v);
		return v;
	}

	private StoveSingleClickListener    onClickListener     = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			// A manual close reports code 9. An automatic close of the last notice reports code 8.
			if(v == llClose) {
				if (isManual) {
					StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Success", 9));
					finish();
				} else {
					if (cbCheck.isChecked()) {
						// Stores the sequence of the notice being closed, which is the one at
						// index 0; for example, seq 42 is stored as "42".
						StoveShare.setPopupNoticeTime(getActivity(), String.valueOf(noticeList.get(0).getNotice_seq()));
					}
					if (noticeList.size() == 1) {
						StoveToast.showDevToast(getActivity(), "LaunchUI", 0, "Closed UI : 8");
						StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - 8", 8));
						finish();
					} else {
						// Show the next notice in a new activity
						noticeList.remove(0);
						Intent intent = new Intent(getActivity(), StoveActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra(StoveActivity.EXTRA_UI_NUMBER, StoveActivity.UI_POPUP_NOTICE);
						intent.putExtra("palmple_requestid", requestId);
						intent.putExtra("isManual", "false");
						intent.putParcelableArrayListExtra("notice_list", noticeList);
						JSONObject jsO = new JSONObject();
						try
						{
							jsO.put("ui_num", 8);
						} catch(JSONException e) {
							e.printStackTrace();
						}

						intent.putExtra("palmple_message", jsO.toString());
						startActivity(intent);

						finish();
					}
				}
			} else if(v == llCheckArea) {
				// Tapping anywhere in the area toggles the checkbox, not only the box itself.
				cbCheck.setChecked(!cbCheck.isChecked());
			}
		}
	};

	private void layoutInit(View v) {
		// View ids are resolved by name at run time through S.
		wvNotice = v.findViewById(S.getIdsId(getActivity(), "activity_popupnotice_webview"));
		cbCheck = v.findViewById(S.getIdsId(getActivity(), "activity_popupnotice_checkbox"));
		llClose = v.findViewById(S.getIdsId(getActivity(), "activity_popupnotice_close"));
		llCheckArea = v.findViewById(S.getIdsId(getActivity(), "activity_popupnotice_checkbox_area"));

		setWebView(wvNotice);
		// Manual mode hides the checkbox and loads noticeUrl; otherwise the first queued notice is
		// loaded.
		if (isManual) {
			llCheckArea.setVisibility(View.GONE);
			webViewLoad(noticeUrl);
		} else {
			llCheckArea.setVisibility(View.VISIBLE);
			webViewLoad(noticeList.get(0).getNotice_url());
		}

		llClose.setOnClickListener(onClickListener);
		llCheckArea.setOnClickListener(onClickListener);
	}
	
	private void setWebView(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);
		
		webView.setWebViewClient(new CrossViewClient());
		webView.setWebChromeClient(new CrossWebChromeClient());

		// The bridge is exposed only in manual mode, under the name "_StoveJSBridge". It is
		// created once and reused if setWebView runs again.
		if (isManual) {
			if (stoveScript == null) {
				stoveScript = new StoveNativeScriptInterface(webView);
			}
			webView.addJavascriptInterface(stoveScript, "_StoveJSBridge");

		}

		// Remote WebView debugging is turned on for API 19 and up when either log flag is set.
		if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.KITKAT) {
			if (StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		}
	}
	
	private class CrossViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				if (url.toLowerCase().startsWith("palmpleui")) {
					// palmpleui links are swallowed without any action.
					return true;
				} else if (url.toLowerCase().startsWith("kakaolink")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);

						return true;
					} catch (ActivityNotFoundException exception) {
						StoveLogger.e(TAG, exception.toString());
					}

					// If no app handles the kakaolink intent, the URL falls back to the WebView's
					// default handling.
					return super.shouldOverrideUrlLoading(view, url);
				} else if (url.toLowerCase().startsWith("palmpleweb")) {
					url = url.replace("palmpleweb", "http");
					StoveUtils.openNewWebPage(getActivity(), url);

					return true;
				} else if (url.toLowerCase().startsWith("palmplewebs")) {
					url = url.replace("palmpleweb", "https");
					StoveUtils.openNewWebPage(getActivity(), url);

					return true;
				} else if (url.toLowerCase().startsWith("tel")) {
					// tel links are sent as ACTION_CALL.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
					startActivity(intent);

					return true;
				} else if (url.toLowerCase().startsWith("market") || url.toLowerCase().startsWith("intent")) {
					// intent: URIs are parsed as full Intent URIs, while market: URIs are wrapped
					// in a plain VIEW intent.
					Intent intent = url.toLowerCase().startsWith("intent") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// A page's intent link may name any component: it opens only what a browser may.
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					// setFlags replaces any flags carried by the parsed URI with NEW_TASK alone.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					return true;
				} else if (url.toLowerCase().startsWith("line:") || "line.me".equals(Uri.parse(url.toLowerCase()).getHost())) {
					url = url.replace("palmpleweb", "https");
					StoveUtils.openNewWebPage(getActivity(), url);

					return true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			StoveLogger.d(TAG, "onPageStarted url = " + url);
			// Recording every started page lets callback check which site is showing before it
			// answers.
			pageUrl = url;
			// The progress bar shown here is removed in onPageFinished.
			StoveProgress.createProgressBar(getActivity(), true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			StoveProgress.destroyProgressBar();
			StoveLogger.d(TAG, "onPageFinished url = " + url);
		}
	}
	
	private class CrossWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}

	private class StoveNativeScriptInterface {
		private WebView webView;
		/**
		 * For each action, a first-in first-out list of JavaScript callback ids still waiting for
		 * an answer.
		 */
		private Map<String, List<String>> actionStacks;

		public StoveNativeScriptInterface(WebView _webView) {
			webView = _webView;
			actionStacks = new HashMap<String, List<String>>();
		}

		/**
		 * Returns null for an action never invoked; callback(List, ...) treats that as nothing
		 * pending.
		 */
		public List<String> getCallbackList(String _action) {
			return actionStacks.get(_action);
		}

		@JavascriptInterface
		public String invokeSync(String action, String json) throws Throwable {
			JsonElement params = StoveGson.gson.fromJson(json, JsonElement.class);
			if (action.equals("logoutFacebook")) {
				return StoveGson.gson.toJson(logoutFacebook(params));
			}

			return "{}";
		}

		@JavascriptInterface
		public void invoke(final String action, final String args, final String callbackId) {
			JsonElement params = StoveGson.gson.fromJson(args, JsonElement.class);

			// The id is queued before dispatch so that an answer, immediate or later, finds it in
			// the list.
			List<String> cbStack = actionStacks.get(action);
			if (cbStack == null) {
				cbStack = new ArrayList<String>();
				actionStacks.put(action, cbStack);
			}
			cbStack.add(callbackId);

			if (action.equals("getFacebookAccessToken")) {
				getFacebookAccessToken(params);
			}
		}

		public void callback(List<String> callbackList, Object error, String result) {
			if (callbackList == null || callbackList.size() == 0)
				return;

			// The oldest id is answered first; calls queued as cb1 then cb2 get their answers in
			// that order.
			callback(callbackList.remove(0), error, result);
		}

		public void callback(String callback, Object error, String result) {
			// The error goes through Gson, so null becomes null and "User canceled." becomes a
			// quoted JSON string, while result is inserted unchanged.
			final String expr = String.format("javascript:StoveJSBridge.callback('%s', '%s', '%s')",
					callback, StoveGson.gson.toJson(error), result);
			// Bridge methods run on a WebView background thread, and loadUrl must run on the
			// view's own thread, so the call is posted.
			webView.post(new Runnable() {
				@Override
				public void run() {
					// Each page that the view goes to has the bridge, but only the notice's own site gets the answer.
					if (pageUrl == null || TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(noticeUrl).getHost())) {
						webView.loadUrl(expr);
					}
				}
			});
		}

		public void getFacebookAccessToken(JsonElement params) {
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if (accessToken == null) {
				// Without a token, a login with read permissions starts; the callback id stays
				// queued until the registered login callback answers it.
				LoginManager.getInstance().logInWithReadPermissions(PopupNoticeFragment.this, Arrays.asList("email", "public_profile", "user_friends"));
			} else {
				List<String> callbackList = actionStacks.get("getFacebookAccessToken");
				if (callbackList != null && callbackList.size() != 0) {
					// With a current token, the oldest waiting id is answered at once.
					callback(callbackList.remove(0), null, accessToken.getToken());
				}
			}
		}

		public Object logoutFacebook(JsonElement params) {
			LoginManager.getInstance().logOut();
			return null;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result is what lets the Facebook login callback registered in
		// onCreateView fire.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	private void webViewLoad(String url) {
		HashMap<String, String>	headerMap		= new HashMap<String, String>();
		// Every load sends the Stove access token as the Authorization header. Headers given to
		// loadUrl apply to that request only, so pages reached through links get none.
		headerMap.put("Authorization",	Stove.getAccessToken(getActivity()));

		wvNotice.loadUrl(url, headerMap);
	}
	
	@Override
	public void onDetach() {
		if(wvNotice != null) {
			wvNotice.destroyDrawingCache();
			// The view is destroyed with the fragment and set to null, so a second detach skips
			// this block.
			wvNotice.destroy();
			wvNotice = null;
		}
		super.onDetach();
	}

	public void close() {
		// Reuses the click path, so a programmatic close follows the same manual or automatic
		// logic, including saving the checkbox.
		llClose.performClick();
	}
}
