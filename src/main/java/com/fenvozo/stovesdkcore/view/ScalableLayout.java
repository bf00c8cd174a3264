/*
 * Each measure pass derives one scale from the width the parent gives. It then rewrites every
 * child's margins and size, and every registered text size, from their design values before
 * FrameLayout measures. The layout's own height follows the design ratio, not the parent's height.
 * Children must be added through the five-argument addView, because onMeasure casts every child's
 * params to DesignParams.
 */
package com.fenvozo.stovesdkcore.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Lays out children drawn in a design space: each child sits at its design rectangle, and each
 * text has its design size, times the layout's width over the design width.
 */
public class ScalableLayout extends FrameLayout {
	private final float mDesignWidth;
	private final float mDesignHeight;
	private final Map<TextView, Float> mTextSizes = new HashMap<>();

	public ScalableLayout(Context context, float designWidth, float designHeight) {
		super(context);
		mDesignWidth = designWidth;
		mDesignHeight = designHeight;
	}

	public void addView(View child, float x, float y, float width, float height) {
		addView(child, new DesignParams(x, y, width, height));
	}

	public void setScale_TextSize(TextView textView, float designSize) {
		mTextSizes.put(textView, designSize);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Example: a 720 by 1280 design laid out 1080 wide gives 1.5. A child at (100, 200) sized
		// 300 by 50 then gets margins 150 and 300 and size 450 by 75, a 24 text size becomes 36
		// px, and the layout is 1920 high.
		float scale = width / mDesignWidth;
		for (int i = 0; i < getChildCount(); i++) {
			DesignParams p = (DesignParams) getChildAt(i).getLayoutParams();
			p.leftMargin = Math.round(p.x * scale);
			p.topMargin = Math.round(p.y * scale);
			p.width = Math.round(p.designWidth * scale);
			p.height = Math.round(p.designHeight * scale);
		}
		for (Map.Entry<TextView, Float> e : mTextSizes.entrySet()) {
			e.getKey().setTextSize(TypedValue.COMPLEX_UNIT_PX, e.getValue() * scale);
		}
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Math.round(mDesignHeight * scale), MeasureSpec.EXACTLY));
	}

	private static class DesignParams extends FrameLayout.LayoutParams {
		final float x, y, designWidth, designHeight;

		DesignParams(float x, float y, float width, float height) {
			// The zero size is only a starting value; onMeasure overwrites width and height on
			// every pass.
			super(0, 0);
			this.x = x;
			this.y = y;
			this.designWidth = width;
			this.designHeight = height;
		}
	}
}
