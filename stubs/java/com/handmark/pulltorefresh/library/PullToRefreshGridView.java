// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), served only as an
// apklib/AAR: a small working replacement holding the refreshable view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A pull-to-refresh GridView; the GridView takes the XML attributes (numColumns, spacing ...).
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context, attrs);
	}
}
