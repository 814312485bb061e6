/*
 * List view of favourite weibos from FavoriteBiz. A fresh load asks for the first page with no
 * cursor, and a footer load pages on from the last item shown.
 */
package cn.evvavia.ui.my;

import android.content.Context;
import android.util.AttributeSet;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.api.biz.FavoriteBiz;
import cn.evvavia.model.Weibo;
import cn.evvavia.ui.listview.BaseListView;

import java.util.List;

public class FavoriteWeiboListView extends BaseListView {

	public FavoriteWeiboListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setDivider(context.getResources().getDrawable(
				R.drawable.transparent_image));
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return FavoriteBiz.retrieveFavoriteWeibos();
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// The weiboId of the last loaded item is the paging cursor, so listData must be non-empty
		// and end with a Weibo, or the get or the cast throws.
		return FavoriteBiz.retrieveFavoriteWeibos(((Weibo) listData
				.get(listData.size() - 1)).getWeiboId());
	}
}
