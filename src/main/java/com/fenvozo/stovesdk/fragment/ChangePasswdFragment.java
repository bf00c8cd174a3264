/*
 * Shows a password-change web page in a WebView and, when the user presses close, reports the
 * result as a login outcome. onCreateView hides most navigation buttons, sets up the close handler
 * and the WebView, then calls goUrl. goUrl first fetches a web token through Volley, then loads
 * the page with that token, the locale and an Authorization header. MyWebViewClient watches
 * navigations and moves mStep to SUCCESS or FAIL on marker substrings in the URL. The close
 * handler reads mStep to choose what to report. onDetach destroys the WebView and nulls it, so a
 * token response that arrives late loads nothing.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.messenger.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePasswdFragment extends StoveCoreFragment {

    /**
     * Only shouldOverrideUrlLoading moves the state away from INIT, and only the close handler
     * reads it.
     */
    private enum Step {
        INIT, SUCCESS, FAIL
    }


    private final String TAG = ChangePasswdFragment.class.getSimpleName();
    /**
     * Passed back in every notifyLogin call. It stays null when the fragment has no arguments.
     */
    private String mRequestId;

    /**
     * Starts at INIT, so pressing close before the page reports an outcome opens the confirmation
     * dialog instead of reporting.
     */
    private Step mStep = Step.INIT;
    private WebView mWvContents;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if( getArguments() != null ) {
            mRequestId = getArguments().getString("palmple_requestid");
        }
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View v = inflater.inflate(S.getLayoutId(getActivity(), "fragment_webview"), container, false);

        // Back, next, home and refresh are hidden, which leaves close as the only one of these
        // five buttons with an action.
        v.findViewById(S.getIdsId(getActivity(), "navi_btn_back")).setVisibility(View.GONE);
        v.findViewById(S.getIdsId(getActivity(), "navi_btn_next")).setVisibility(View.GONE);
        v.findViewById(S.getIdsId(getActivity(), "navi_btn_home")).setVisibility(View.GONE);
        v.findViewById(S.getIdsId(getActivity(),"navi_btn_refresh")).setVisibility(View.GONE);
        v.findViewById(S.getIdsId(getActivity(), "navi_btn_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing before an outcome asks the user first. SUCCESS reports code 0. FAIL logs
                // out and reports -1.
                switch( mStep ) {
                    case INIT:
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(S.getStringId(getActivity(), "common_alert_notice_mustpass"));
                        // The listener is empty, so this button only dismisses the dialog and
                        // leaves the password page open.
                        builder.setPositiveButton(S.getStringId(getActivity(), "common_alert_notice_mustpass_button_continue"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        // Choosing to leave works the same as the FAIL branch: log out, report -1
                        // with "Fail", and finish.
                        builder.setNegativeButton(S.getStringId(getActivity(), "common_alert_notice_mustpass_button_close"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 로그아웃
                                Stove.logout(getActivity());
                                StoveNotifier.notifyLogin(new LoginModel(mRequestId, -1, "Fail"));
                                finish();
                            }
                        });
                        builder.show();
                        break;

                    case SUCCESS:
                        // Success uses the notifyLogin overload that takes a Context, while both
                        // failure paths build a LoginModel.
                        StoveNotifier.notifyLogin( getContext(), mRequestId, 0, "Success" );
                        finish();
                        break;

                    case FAIL:
                        // 로그아웃
                        Stove.logout(getActivity());
                        StoveNotifier.notifyLogin(new LoginModel(mRequestId, -1, "Fail"));
                        finish();
                        break;
                }
            }
        });

        mWvContents = v.findViewById(S.getIdsId(getActivity(), "webview"));

        WebSettings webSettings = mWvContents.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        // LOAD_NO_CACHE sends every load to the network, so a URL that carries a token is never
        // served from cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWvContents.setWebViewClient(new MyWebViewClient());
        mWvContents.setWebChromeClient(new CustomWebChromeClient());

        // The page is not loaded directly. goUrl loads it only after a web token has been fetched.
        goUrl(StoveURL.STOVE_SERVER_API_AUTH_CHANGE_PASSWD);

        return v;
    }


    private void goUrl( final String url ) {
        // The progress bar shown here is removed by either Volley callback, whichever runs.
        StoveProgress.createProgressBar(getActivity(), true);

        // Fetch a web token first, then open the page with it
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, StoveURL.STOVE_SERVER_API_AUTH_ACCESS_TOKEN, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                StoveProgress.destroyProgressBar();

                // Any non-zero return_code leaves the WebView empty. The progress bar is already
                // gone and nothing is logged. Once the fragment is detached, the answer is dropped.
                if (response.optInt("return_code") == 0 && mWvContents != null) {
                    // Example: a token of abc under an en_US locale gives url +
                    // "?token=abc&lang=en_us", because the locale string is lower-cased.
                    StringBuilder sbUrl = new StringBuilder(url).append("?token=").append(response.optString("token"))
                            .append("&lang=").append(getContext().getResources().getConfiguration().locale.toString().toLowerCase());
                    Map<String, String> headerMap = new HashMap<String, String>();
                    // The page request carries the same Authorization value as the token request.
                    headerMap.put("Authorization", Stove.getAccessToken(getActivity()));
                    mWvContents.loadUrl(sbUrl.toString(), headerMap);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the WebView stays blank and mStep stays INIT, so
                // close still opens the confirmation dialog.
                StoveProgress.destroyProgressBar();
                StoveLogger.e(TAG, "Web Access Token Error...", error);
            }
        }) {
            // Overriding getHeaders is how the Authorization header is attached to the token GET
            // request.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", Stove.getAccessToken(getActivity()));
                return headers;
            }
        };
        // Tagging with TAG lets requests from this fragment be found in the shared queue by tag.
        request.setTag(TAG);
        RequestManager.getInstance(getActivity()).addToRequestQueue(request);
    }


    /**
     * Only forwards to the superclass. There is no handling specific to this fragment.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    public void onDetach() {
        // Nulling the field here is what makes a late onResponse skip loadUrl.
        if( mWvContents != null ) {
            mWvContents.destroyDrawingCache();
            mWvContents.destroy();
            mWvContents = null;
        }

        // Clears any progress bar left open by a page load or token fetch that is still running.
        StoveProgress.destroyProgressBar();

        super.onDetach();
    }


    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any navigated URL that contains the marker counts, wherever the marker appears. The
            // complete check runs first, so a URL with both markers gives SUCCESS.
            if( url.contains("modify_password_complete") ) {
                mStep = Step.SUCCESS;
            } else if( url.contains("modify_password_fail") ) {
                mStep = Step.FAIL;
            }

            // The return value of the superclass is kept, so the WebView still goes on to load the
            // URL after mStep is set.
            return super.shouldOverrideUrlLoading( view, url );
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted( view, url, favicon );
            // Each page start shows the progress bar, and the matching onPageFinished removes it.
            StoveProgress.createProgressBar(getActivity(), true);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished( view, url );
            StoveProgress.destroyProgressBar();
        }
    }


    /**
     * All three JavaScript dialog hooks only delegate to WebChromeClient, so alerts, confirms and
     * prompts keep their default handling.
     */
    private class CustomWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert( WebView view, String url, String message, JsResult result ) {
            return super.onJsAlert( view, url, message, result );
        }


        @Override
        public boolean onJsConfirm( WebView view, String url, String message, JsResult result ) {
            return super.onJsConfirm( view, url, message, result );
        }


        @Override
        public boolean onJsPrompt( WebView view, String url, String message, String defaultValue, JsPromptResult result ) {
            return super.onJsPrompt( view, url, message, defaultValue, result );
        }
    }

}
