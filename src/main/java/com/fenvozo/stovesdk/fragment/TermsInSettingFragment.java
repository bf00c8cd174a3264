/*
 * Builds a settings screen in code that lists terms-of-use, privacy and management-policy rows,
 * plus an overseas row when the foreign flag is "Y". Each row opens a web page fragment in place
 * of this one. onAttach restores the middle code from the arguments, and onCreateView draws the
 * rows. If the management-policy state is still unknown, onCreateView then asks the server whether
 * that policy is live. The answer shows or hides the management row and its separator. The state
 * field outlives the view, so a rebuilt view draws that row at once and skips the request.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.PolicyUsableLoader;
import com.fenvozo.stovesdkcore.models.PolicyUsableResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.AnalysisWrapper;
import com.fenvozo.stovesdkcore.utils.S;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class TermsInSettingFragment extends StoveCoreFragment
{
	private final String TAG = "TermsInSettingFragment";
	private Context mContext;

	private TextView mTvOversea;
	private View vBack;
	private View vClose;
	private View managementpolicyBottomLine;
	private TextView tvService,tvManage,tvPrivacy;

	/**
	 * Tri-state: -1 means not yet known or the last request failed, 0 means the policy is not
	 * live, and 1 means it is live. The row is shown only for 1.
	 */
	private int managementPolicyUsableState = -1;
	/**
	 * Passed unchanged into the analytics funnel code and into every web page fragment this screen
	 * opens.
	 */
	private String middleCode;

	/** The system recreates this fragment through this constructor, with the arguments that it kept. */
	public TermsInSettingFragment()
	{
		super();
	}

	/**
	 * Stores the code in the arguments bundle as well as the field, so a recreated instance can
	 * read it back in onAttach.
	 */
	public TermsInSettingFragment(String middleCode)
	{
		super();
		this.middleCode = middleCode;
		Bundle args = new Bundle();
		args.putString("middleCode", middleCode);
		setArguments(args);
	}

    @Override
    public void onAttach(Activity activity)
    {
		super.onAttach(activity);

		mContext = activity;
		// Reads the value again from the arguments, because an instance rebuilt through the
		// no-argument constructor has only the bundle.
		middleCode = getArguments().getString("middleCode");
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		StoveLogger.d(TAG, "TermsInSettingFragment onCreate()");

		FrameLayout flBaseLayout = new FrameLayout(mContext);

		// The layout must exist before policyUsable runs, because the load callback toggles
		// tvManage and managementpolicyBottomLine.
		layoutInit(flBaseLayout);

		//애널리틱스, 개인정보/이용약관 조회 이력 성공
		AnalysisWrapper.getInstance().send(getActivity(), AnalysisWrapper.FunnelCode.Main.code(middleCode, "48"), AnalysisWrapper.ResultCode.Success);

		// The first view triggers the request. Later views, such as one rebuilt when the user
		// comes back from a web page, reuse the stored state unless the earlier request failed and
		// left -1.
		if(managementPolicyUsableState == -1)
			policyUsable();

		return flBaseLayout;
	}

	private RelativeLayout drawLayout() {

		// setHomeLayoutSize is applied to this background, and all rows sit inside a 660 by 660
		// scalable body added to it.
		RelativeLayout rlBackground = new RelativeLayout(mContext);
		setHomeLayoutSize(rlBackground);
		rlBackground.setBackgroundColor(Color.WHITE);

		ScalableLayout slBody = new ScalableLayout(mContext, 660, 660);

		// 네비게이션 백버튼
		ImageView ivBack = new ImageView(mContext);
		ivBack.setBackgroundResource(S.getDrawableId(mContext, "navi_back_def"));
		slBody.addView(ivBack, 25, 22, 30, 30);

		// Invisible touch target of 110 by 75, much larger than the 30 by 30 back icon, so taps
		// near the icon also count. vClose does the same on the right edge.
		vBack = new View(mContext);
		vBack.setClickable(true);
		slBody.addView(vBack, 0, 0, 110, 75);
		vBack.setOnClickListener(onClickListener);

		// 네비게이션 close 버튼
		ImageView ivClose = new ImageView(mContext);
		ivClose.setBackgroundResource(S.getDrawableId(mContext, "navi_close_def"));
		slBody.addView(ivClose, 605, 22, 30, 30);

		vClose = new View(mContext);
		vClose.setClickable(true);
		slBody.addView(vClose, 550, 0, 110, 75);
		vClose.setOnClickListener(onClickListener);

		// title text
		int y = 0;
		TextView tvTitle = new TextView(mContext);
		tvTitle.setText(S.getString(mContext, "settinagree_ui_label_pagetitle"));
		tvTitle.setMaxLines(1);
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		tvTitle.setTextColor( Color.parseColor("#2e2e2e"));
		tvTitle.setGravity(Gravity.CENTER);
		slBody.addView(tvTitle, 100, y, 460, 75);
		slBody.setScale_TextSize(tvTitle,32f);

		y += 80;

		View vLine = new View(mContext);
		vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
		slBody.addView(vLine, 0, y, 660, 2);
		y += 2;

		//이용약관
		tvService = new TextView(mContext);
		tvService.setOnClickListener(onClickListener);
		tvService.setText(S.getStringId(mContext,"settinagree_ui_button_service"));
		tvService.setClickable(true);
		tvService.setBackgroundResource(S.getDrawableId(mContext, "selector_white_btn"));
		tvService.setTextColor(Color.parseColor("#2e2e2e"));
		tvService.setGravity(Gravity.CENTER_VERTICAL);
		tvService.setPadding(90,0,0,0);
		slBody.addView(tvService, 0, y, 660, 90);
		slBody.setScale_TextSize(tvService,32f);
		y += 90;

		View vLineB = new View(mContext);
		vLineB.setBackgroundColor(Color.parseColor("#e8e8e8"));
		slBody.addView(vLineB, 0, y, 660, 2);
		y += 2;

		//개인정보 약관
		tvPrivacy = new TextView(mContext);
		tvPrivacy.setOnClickListener(onClickListener);
		tvPrivacy.setText(S.getStringId(mContext,"settinagree_ui_button_personalinfo"));
		tvPrivacy.setClickable(true);
		tvPrivacy.setBackgroundResource(S.getDrawableId(mContext, "selector_white_btn"));
		tvPrivacy.setTextColor(Color.parseColor("#ec6e19"));
		tvPrivacy.setGravity(Gravity.CENTER_VERTICAL);
		tvPrivacy.setPadding(90,0,0,0);
		slBody.addView(tvPrivacy, 0, y, 660, 90);
		slBody.setScale_TextSize(tvPrivacy,32f);
		y += 90;

		View vLineC = new View(mContext);
		vLineC.setBackgroundColor(Color.parseColor("#e8e8e8"));
		slBody.addView(vLineC, 0, y, 660, 2);
		y += 2;

		//해외 약관
		if("Y".equals(Stove.getForeignYn())) {
			mTvOversea = new TextView(mContext);
			mTvOversea.setOnClickListener(onClickListener);
			mTvOversea.setText(S.getStringId(mContext, "personalagree_ui_personalamazon"));
			mTvOversea.setClickable(true);
			mTvOversea.setBackgroundResource(S.getDrawableId(mContext, "selector_white_btn"));
			mTvOversea.setTextColor(Color.parseColor("#2e2e2e"));
			mTvOversea.setGravity(Gravity.CENTER_VERTICAL);
			mTvOversea.setPadding(90, 0, 0, 0);
			slBody.addView(mTvOversea, 0, y, 660, 90);
			slBody.setScale_TextSize(mTvOversea, 32f);
			y += 90;
		}

		//manage
		tvManage = new TextView(mContext);
		tvManage.setOnClickListener(onClickListener);
		tvManage.setText(S.getStringId(mContext,"settinagree_ui_button_managementpolicy"));
		tvManage.setClickable(true);
		tvManage.setBackgroundResource(S.getDrawableId(mContext, "selector_white_btn"));
		tvManage.setTextColor(Color.parseColor("#2e2e2e"));
		tvManage.setGravity(Gravity.CENTER_VERTICAL);
		tvManage.setPadding(90,0,0,0);
		// Uses the stored state, so a view drawn after a successful load already shows or hides
		// the row without waiting for a new request.
		if(managementPolicyUsableState < 1) // 1 : 사용, 그 외 : 미사용 또는 미확인
			tvManage.setVisibility(View.GONE);

		slBody.addView(tvManage, 0, y, 660, 90);
		slBody.setScale_TextSize(tvManage,32f);

		managementpolicyBottomLine = new View(mContext);
		managementpolicyBottomLine.setBackgroundColor(Color.parseColor("#e8e8e8"));
		if(managementPolicyUsableState < 1)
			managementpolicyBottomLine.setVisibility(View.GONE);
		
		// The bottom of the management row: 356 without the overseas row, 446 with it.
		slBody.addView(managementpolicyBottomLine, 0, y + 90, 660, 2);

		rlBackground.addView(slBody);

		return rlBackground;
	}


	/*=============================================================================================
	 * DataLoader
	 *===========================================================================================*/
	private void policyUsable() {
		// Both callbacks below remove this progress bar, so it is dismissed whether the request
		// succeeds or fails.
		StoveProgress.createProgressBar(getActivity(), false);

		PolicyUsableLoader loader = new PolicyUsableLoader(getActivity(), new LoadTask.OnLoadListener<PolicyUsableResult>() {
			@Override
			public void onLoadSuccess(PolicyUsableResult entries) {
				StoveProgress.destroyProgressBar();

				// tvManage is null once the fragment is destroyed, and the answer is then dropped.
				if (entries != null && tvManage != null) {
					// Only code 0 changes anything. Any other code leaves the state and the
					// visibility of both views as they were drawn.
					int returnCode = entries.getReturn_code();

					switch (returnCode) {
						case 0 :
							// The comparison ignores case, so "Y" and "y" both make the row
							// visible. Any other value hides it and records 0.
							if(entries.getPolicy_management_usable().getLive_yn().toLowerCase().equals("y")) {
								managementPolicyUsableState = 1;
								managementpolicyBottomLine.setVisibility(View.VISIBLE);
								tvManage.setVisibility(View.VISIBLE);
							} else {
								managementPolicyUsableState = 0;
								managementpolicyBottomLine.setVisibility(View.GONE);
								tvManage.setVisibility(View.GONE);
							}
							break;
					}
				}
			}

			@Override
			public void onLoadFail(int errorCode, String errorMessage) {
				// On failure the state stays -1, the management row stays hidden, and the next
				// onCreateView sends the request again.
				StoveProgress.destroyProgressBar();
			}
		});

		loader.execute();
	}

	/*=============================================================================================
	 * local function
	 *===========================================================================================*/
	private void layoutInit(FrameLayout v) {
		v.addView(drawLayout());
	}

	/*=============================================================================================
	 * StoveSingleClickListener
	 *===========================================================================================*/
	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {

		@Override
		public void onSingleClick(View v) {

			if (v == vBack) {
				// Back hands the press to the activity, while close calls the base class finish.
				getActivity().onBackPressed();
			} else if (v == vClose) {
				finish();
			} else if (v == tvService){
				// Each web row builds the address by formatting the game id into a URL template.
				// It passes the row title and middleCode to the new fragment, and replaces the
				// container with this class name as the tag.
				replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new SmallWebViewFragment(S.getString(getActivity(), "settinagree_ui_button_service"), String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_TERMS_OF_USE, OnlineSetting.getInstance().getGameId()), middleCode), TermsInSettingFragment.class.getName());
			} else if (v == tvPrivacy){
				replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new SmallWebViewFragment(S.getString(getActivity(), "settinagree_ui_button_personalinfo"), String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY_DETAIL, OnlineSetting.getInstance().getGameId()), middleCode), TermsInSettingFragment.class.getName());
			} else if (v == tvManage){
				replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new SmallWebViewFragment(S.getString(getActivity(), "settinagree_ui_button_managementpolicy"), String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_MANAGEMENT, OnlineSetting.getInstance().getGameId()), middleCode), TermsInSettingFragment.class.getName());
			} else if (v == mTvOversea) {
				String url;
				// Picks the page by the resource configuration's language. Only "ko" gets the
				// first address, and every other language gets the second.
				if("ko".equals(getResources().getConfiguration().locale.getLanguage())) {
					url = "http://static.example/sdk-web/live/static/html/transfer/01_service_origin_ko.html";
				} else {
					url = "http://static.example/sdk-web/live/static/html/transfer/01_service_origin_en.html";
				}
				replaceFragment(S.getIdsId(getActivity(), "palmple_container"), new SmallWebViewFragment(S.getString(getActivity(), "personalagree_ui_personalamazon"), String.format(url, OnlineSetting.getInstance().getGameId()), middleCode), TermsInSettingFragment.class.getName());
			}
		}
	};

	@Override
	public void onDestroy() {
		// Clearing these references releases the views. tvManage in particular must be null here
		// so that a late load answer is ignored.
		mContext = null;
		vBack = null;
		vClose = null;
		tvService = null;
		tvManage = null;
		tvPrivacy = null;
		super.onDestroy();
	}
}
