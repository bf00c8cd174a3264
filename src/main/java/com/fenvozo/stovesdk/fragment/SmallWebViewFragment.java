/*
 * Opens a titled page inside the SDK's web view layout, pushed by another screen through
 * replaceFragment. The page's address is loaded with the player's access token as the
 * Authorization header. Back pops the back stack to the opener, and close ends the whole
 * StoveActivity. Title and address travel in the arguments Bundle, so a recreated page shows the
 * same content.
 */
package com.fenvozo.stovesdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.utils.S;

import java.util.HashMap;
import java.util.Map;

/** Shows one web page under a title; back returns to the screen that opened it. */
public class SmallWebViewFragment extends StoveCoreFragment {
	private WebView mWvContents;

	/** The system recreates this page through this constructor, with the arguments that it kept. */
	public SmallWebViewFragment() {
		super();
	}

	/** middleCode is the funnel of the screen that opened this page; the page sends no event of its own. */
	public SmallWebViewFragment(String title, String url, String middleCode) {
		super();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("url", url);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(S.getLayoutId(getActivity(), "fragment_webview"), container, false);

		// Only back and close stay visible; next, home and refresh are hidden.
		v.findViewById(S.getIdsId(getActivity(), "navi_btn_next")).setVisibility(View.GONE);
		v.findViewById(S.getIdsId(getActivity(), "navi_btn_home")).setVisibility(View.GONE);
		v.findViewById(S.getIdsId(getActivity(), "navi_btn_refresh")).setVisibility(View.GONE);
		((TextView) v.findViewById(S.getIdsId(getActivity(), "navi_title"))).setText(getArguments().getString("title"));
		v.findViewById(S.getIdsId(getActivity(), "navi_btn_back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getFragmentManager().popBackStack();
			}
		});
		v.findViewById(S.getIdsId(getActivity(), "navi_btn_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mWvContents = v.findViewById(S.getIdsId(getActivity(), "webview"));
		mWvContents.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this view instead of handing it to
		// another app.
		mWvContents.setWebViewClient(new WebViewClient());
		Map<String, String> headerMap = new HashMap<String, String>();
		// The token is read each time the view is created, so a page rebuilt after sign-in carries
		// the current one.
		headerMap.put("Authorization", Stove.getAccessToken(getActivity()));
		mWvContents.loadUrl(getArguments().getString("url"), headerMap);
		return v;
	}

	@Override
	public void onDetach() {
		if (mWvContents != null) {
			// destroy releases the web view's resources. Clearing the field keeps a later onDetach
			// from destroying it a second time.
			mWvContents.destroy();
			mWvContents = null;
		}
		super.onDetach();
	}
}
