/*
 * Activity showing school news. init binds the views, titles the screen with the default
 * organization's school name followed by 校讯 (or just 校讯), and starts a background load through
 * SchoolNewsBiz. When that load yields a list, an inner adapter is attached and the list view runs
 * refreshNew. The adapter inflates rows with a holder cached under a keyed tag, sizes each topic
 * image to three quarters of the screen width, and opens the item's URL in WebAct on tap.
 */
package cn.evvavia.ui.schoolnews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.DatetimeUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.api.biz.SchoolNewsBiz;
import cn.evvavia.api.biz.task.EasyLocalTask;
import cn.evvavia.model.SchoolNews;
import cn.evvavia.model.User;
import cn.evvavia.ui.BaseFragmentAct;
import cn.evvavia.ui.fragment.BaseFragment;
import cn.evvavia.util.ui.WebAct;
import cn.evvavia.util.ui.image.ImageHolder;

import java.util.List;

/**
 * @Description 校讯Activity
 */
public class SchoolNewsFragmentAct extends BaseFragmentAct implements
		View.OnClickListener {

	/**
	 * Only the resource id of app_name is used, as a key for View.setTag(int, Object); Android
	 * requires such keys to be app resource ids.
	 */
	public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;
	private SchoolNewsListView listViewSchoolNews;
	private Button btnBack;
	private TextView tvCenterTitle;
	private WaitingView waitingView;
	private List<BaseModel> schoolNewsList;
	private SchoolNewsAdapter schoolNewsAdpter;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.school_news_fragment);
		init();
	}

	private void init() {
		listViewSchoolNews = (SchoolNewsListView) findViewById(R.id.lv_schoolnews);
		tvCenterTitle = (TextView) findViewById(R.id.center_title);
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		User user = App.getCurrentUser();
		// The plain title is used when there is no default organization, or when the school name
		// is null or empty.
		if (user.getDefaultOrganization() != null
				&& user.getDefaultOrganization().getSchoolName() != null
				&& user.getDefaultOrganization().getSchoolName().length() != 0) {
			tvCenterTitle.setText(user.getDefaultOrganization()
					.getSchoolName() + "校讯");
		} else {
			tvCenterTitle.setText("校讯");
		}
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		// The load starts from init, so it runs once per onCreate.
		UpdateList();
	}

	private void setTopicImage(ImageView topicImage, String topicImgUrl) {
		// Integer arithmetic truncates; for example, a width of 1080 gives 810 and a width of 1081
		// also gives 810.
		int imgHeight = App.screenWidth * 3 / 4;
		// The cast requires the image's parent to be a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topicImage
				.getLayoutParams();
		layoutParams.height = imgHeight;
		topicImage.setLayoutParams(layoutParams);
		// The placeholder is set before ImageHolder is asked for the image at topicImgUrl,
		// replacing whatever a recycled row showed.
		topicImage.setImageResource(R.drawable.default_attach_image);
		ImageHolder.setOriginalImage(topicImage, topicImgUrl);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		}
	}

	/**
	 * @Description 更新校讯数据
	 */
	private void UpdateList() {
		waitingView.show();
		// 异步任务
		new EasyLocalTask<Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// When either exception is caught, schoolNewsList keeps its earlier value
					// (null on the first load), so onPostExecute skips creating an adapter.
					schoolNewsList = SchoolNewsBiz.retrieveSchoolNewss();
				} catch (BizFailure bf) {

				} catch (ZYException ze) {

				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (schoolNewsList != null) {
					schoolNewsAdpter = new SchoolNewsAdapter(schoolNewsList,
							SchoolNewsFragmentAct.this);
				}
				if (schoolNewsAdpter != null) {
					listViewSchoolNews.setAdapter(schoolNewsAdpter);
					// refreshNew runs only once an adapter exists; the list view's own load then
					// fetches news again.
					listViewSchoolNews.refreshNew();
				}
				// The waiting view is hidden whether or not the load produced an adapter.
				waitingView.hide();
			}

		}.execute();
	}

	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		private ImageView ivTopicImage;
		private TextView tvSchoolNewsTopic;
		private TextView tvTime;
	}

	/**
	 * The result is the converted timestamp, two spaces, then the source string.
	 */
	protected String genSecondLineTextViewContent(SchoolNews schoolNews) {
		StringBuilder content = new StringBuilder();
		content.append(DatetimeUtil.convertDateTime(schoolNews.getTimestamp()));
		content.append("  ");
		content.append(schoolNews.getFromString());
		return content.toString();
	}

	/**
	 * 校讯ListView适配器
	 * 
	 */
	private class SchoolNewsAdapter extends ZYAdapter {

		public SchoolNewsAdapter(List<BaseModel> baseModels, Context context) {
			super(baseModels, context);
		}

		public SchoolNewsAdapter(List<BaseModel> baseModels,
				BaseFragment fragment) {
			super(baseModels, fragment);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// A null convertView means no recycled row is available, so a new row is inflated and
			// its holder stored; otherwise the stored holder is read back.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.school_news_list_item, null);
				vh = new ViewHolder();
				vh.ivTopicImage = (ImageView) convertView
						.findViewById(R.id.iv_topic_image);
				vh.tvSchoolNewsTopic = (TextView) convertView
						.findViewById(R.id.tv_school_news_topic);
				vh.tvTime = (TextView) convertView
						.findViewById(R.id.tv_time_and_frome);
				// 缓存holder
				convertView.setTag(CONVERT_VIEW_HOLDER_TAG, vh);
			} else {
				vh = (ViewHolder) convertView.getTag(CONVERT_VIEW_HOLDER_TAG);
			}
			// 绑定数据
			final SchoolNews schoolNews = (SchoolNews) baseModelList
					.get(position);
			// 设置图片
			if (schoolNews.getTopicImage() != null) {
				setTopicImage(vh.ivTopicImage, schoolNews.getTopicImage().getThumbMiddleUrl());
			} else {
				vh.ivTopicImage.setImageDrawable(null);
			}
			//设置时间和来源
			vh.tvTime.setText(genSecondLineTextViewContent(schoolNews));
			vh.tvSchoolNewsTopic.setText(schoolNews.getSubject());
			// 点击校讯跳转到校讯详情
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i =new Intent(SchoolNewsFragmentAct.this, WebAct.class);
					i.putExtra("url", schoolNews.getUrl());
					ActivityUtil.startActivity(SchoolNewsFragmentAct.this, i);
				}
			});

			return convertView;
		}
	}
}
