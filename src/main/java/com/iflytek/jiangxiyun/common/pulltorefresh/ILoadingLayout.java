/*
 * Declares the setters a loading layout offers: the text for its pull, release and refreshing
 * states, a last-updated label, a loading drawable and a text typeface.
 */
package com.iflytek.jiangxiyun.common.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setLoadingDrawable(Drawable drawable);

	void setLastUpdatedLabel(CharSequence label);

	public void setTextTypeface(Typeface tf);
}
