/*
 * Screen listing favourite weibo posts as returned by FavoriteBiz. It wires the back button and
 * attaches a UserWeiboAdapter over an initially empty list to FavoriteWeiboListView, which defines
 * how pages are fetched.
 */
package cn.evvavia.ui.my;

import android.os.Bundle;
import android.view.View;

import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.ui.BaseReceiverAct;

import java.util.ArrayList;
import java.util.List;

public class FavoriteWeiboAct extends BaseReceiverAct {
	private FavoriteWeiboListView lvFavoriteWeibo;
	private ZYAdapter adapter;
	private List<BaseModel> weiboList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_weibo_act);
		init();
	}

	private void init() {
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishWithAnim();
					}
				});

		lvFavoriteWeibo = (FavoriteWeiboListView) findViewById(R.id.lv_favorite_weibo);
		weiboList = new ArrayList<BaseModel>();
		// Kept through its ZYAdapter type; the list view is its only user here.
		adapter = new UserWeiboAdapter(weiboList, this);
		lvFavoriteWeibo.setAdapter(adapter);

	}
}
