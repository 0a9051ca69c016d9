package com.meldelin.creative.library.pulltorefresh;

import android.graphics.drawable.Drawable;

/**
 * Texts and icon of a pull-to-refresh header or footer.
 */
public interface ILoadingLayout {

	/** Second line under the label; hidden when empty. */
	void setLastUpdatedLabel(CharSequence label);

	/** Icon beside the label; null hides it. */
	void setLoadingDrawable(Drawable drawable);

	/** Label while pulling, before the release point. */
	void setPullLabel(CharSequence pullLabel);

	/** Label while refreshing. */
	void setRefreshingLabel(CharSequence refreshingLabel);

	/** Label once pulled far enough to refresh on release. */
	void setReleaseLabel(CharSequence releaseLabel);
}
