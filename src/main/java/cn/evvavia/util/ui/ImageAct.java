/*
 * Collects image URLs from the intent into urls, then shows them in a ViewPager whose adapter
 * inflates a page for each URL on demand and removes it when the pager releases it. The title text
 * shows the position counted from 1 out of the total. It is updated on each page change and once
 * directly at start, because the page listener is not relied on for the first page shown.
 */
package cn.evvavia.util.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvavia.R;
import cn.evvavia.model.AttachPic;
import cn.evvavia.model.SchoolCircleFile;
import cn.evvavia.ui.BaseAct;
import cn.evvavia.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pictures, one page each, from the "pics" (AttachPic) or "scPics" (SchoolCircleFile)
 * list or the single "url"; "index" is the page shown first. A tap on a picture closes it.
 */
public class ImageAct extends BaseAct {

	/**
	 * Filled once in onCreate before the adapter is set, and read by the adapter and showIndex
	 * afterwards.
	 */
	private List<String> urls = new ArrayList<String>();
	private TextView tvIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_show);

		Intent intent = getIntent();
		ArrayList<AttachPic> pics = intent.getParcelableArrayListExtra("pics");
		ArrayList<SchoolCircleFile> scPics = intent.getParcelableArrayListExtra("scPics");
		// Only one source is used, checked in this order: pics, then scPics, then url. With none
		// of them, urls stays empty and the pager has no pages.
		if (pics != null) {
			for (AttachPic pic : pics) {
				urls.add(pic.getPicUrl());
			}
		} else if (scPics != null) {
			for (SchoolCircleFile pic : scPics) {
				urls.add(pic.getUrl());
			}
		} else if (intent.hasExtra("url")) {
			urls.add(intent.getStringExtra("url"));
		}

		tvIndex = (TextView) findViewById(R.id.tv_title);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPagerShowContent);
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// An index out of range, such as 5 with three pictures or any negative value, falls back
		// to the first page.
		int index = intent.getIntExtra("index", 0);
		if (index < 0 || index >= urls.size()) {
			index = 0;
		}
		viewPager.setCurrentItem(index);
		showIndex(index);
	}

	private void showIndex(int position) {
		// position counts from 0, so the second of three pages shows 2/3.
		tvIndex.setText((position + 1) + "/" + urls.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so a page matches
			// only itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = View.inflate(ImageAct.this, R.layout.image_show_item, null);
			ImageView ivImage = (ImageView) page.findViewById(R.id.weibo_image_show);
			ImageHolder.setOriginalImage(ivImage, urls.get(position));
			ivImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// The adapter must add the page to the container itself; the pager does not do it.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The key object is the page view, so removing it undoes the addView in
			// instantiateItem.
			container.removeView((View) object);
		}
	}
}
