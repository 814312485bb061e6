// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), served only as an
// apklib/AAR: a small working replacement holding the refreshable view.
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

/**
 * The look of the indicator shown while refreshing.
 */
public interface ILoadingLayout {
	void setLoadingDrawable(Drawable drawable);
}
