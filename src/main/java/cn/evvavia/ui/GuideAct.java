/*
 * Shows a four-page swipeable intro and leaves it in one of two ways: tapping the start button on
 * the last page, or dragging on the last page until the pager goes idle. Both ways mark the guide
 * as read in AppLocalCache, open MainAct and finish this activity. The page listener keeps the
 * last scrolled position and the previous and current scroll states in its own fields, and
 * rechecks them after every callback. The back key is ignored while the guide is showing.
 */
package cn.evvavia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.widget.HackyViewPager;
import cn.evvavia.R;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.local.data.UserSqlHelper;
import cn.evvavia.model.User;

public class GuideAct extends BaseAct {

	/**
	 * Pages are built on demand. Each call inflates a fresh guide_item view and adds it to the
	 * container, and destroyItem removes it again, so page views are never reused.
	 */
	private PagerAdapter adapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// matches a key to its page.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			// Fixed page count that must agree with the switch in instantiateItem, where position
			// 3 is treated as the last page.
			return 4;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(container.getContext(), R.layout.guide_item, null);
			final ImageView ivPic = (ImageView) view.findViewById(R.id.iv_guide_item);
			final Button btnStart = (Button) view.findViewById(R.id.btn_start);

			final ImageView ivProg = (ImageView) view.findViewById(R.id.iv_prog);
			switch (position) {
			// 每页对应的引导图和进度图
			case 0:
				ivPic.setImageResource(R.drawable.guide1_new);
				ivProg.setImageResource(R.drawable.guide_prog_1);
				break;
			case 1:
				ivPic.setImageResource(R.drawable.guide2_new);
				ivProg.setImageResource(R.drawable.guide_prog_2);
				break;
			case 2:
				ivPic.setImageResource(R.drawable.guide3_new);
				ivProg.setImageResource(R.drawable.guide_prog_3);
				break;
			case 3:
				ivPic.setImageResource(R.drawable.guide4_new);
				ivProg.setImageResource(R.drawable.guide_prog_4);
				// Only position 3 makes the start button visible and gives it a click handler.
				btnStart.setVisibility(View.VISIBLE);
				btnStart.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// LoginAct checks AppLocalCache.isGuideReaded to choose between MainAct
						// and this guide, so the flag is set before leaving.
						AppLocalCache.setGuideReaded(true);
						ActivityUtil.startActivity(GuideAct.this, new Intent(GuideAct.this, MainAct.class));
						GuideAct.this.finish();
					}
				});
				break;
			default:
				break;
			}
			// The page is attached here because the pager expects instantiateItem to add the view
			// it returns.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		HackyViewPager viewPager = (HackyViewPager) findViewById(R.id.hvp_guide);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// 监听viewpager
			int lastPosition;
			int currentState;
			int previousState;

			@Override
			public void onPageSelected(int arg0) {
				// onPageSelected changes no field, so this check only reuses values from earlier
				// callbacks.
				jump();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				lastPosition = arg0;
				jump();
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				previousState = currentState;
				currentState = arg0;
				jump();

			}

			// Fires when the user is on page 3 and the state goes straight from DRAGGING to IDLE.
			// For example, pulling past the last page and releasing gives DRAGGING and then IDLE.
			// A fling to another page passes through SETTLING, so previousState is SETTLING and
			// nothing happens.
			private void jump() {
				if (lastPosition == 3 && currentState == ViewPager.SCROLL_STATE_IDLE
						&& previousState == ViewPager.SCROLL_STATE_DRAGGING) {
					AppLocalCache.setGuideReaded(true);
					ActivityUtil.startActivity(GuideAct.this, new Intent(GuideAct.this, MainAct.class));
					GuideAct.this.finish();
				}
			}
		});
	}

	/**
	 * Returns true when UserSqlHelper has no logged-in user, and false otherwise.
	 */
	protected boolean needLogin() {
		// 获取已登录的用户
		UserSqlHelper userSqlHelper = UserSqlHelper.getInstance(this);
		User user = userSqlHelper.getLoginedUser();
		if (user == null) {
			return true;
		} else {
			return false;

		}
	}

	/**
	 * The empty body swallows the back key, so the guide can only be left through the button or
	 * the drag on the last page.
	 */
	@Override
	public void onBackPressed() {

	}
}
