/*
 * Lets the user pick one album template, then either updates an existing album or creates a new
 * one on the server. onCreate reads the album's fields from the launching Intent and passes them
 * to the adapter; any extra that is present but zero or empty shows a toast and finishes the
 * screen. It then loads templates in the background through getAlbumTemplate, which builds a new
 * adapter on each load. The adapter holds the current selection, and pressing save copies it into
 * templateId. Save then calls saveAlbum when albumId is nonzero and createAlbum otherwise; both
 * parse the JSON reply and broadcast a refresh action on success before closing.
 */
package cn.evvavia.ui.growup;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.CareBiz;
import cn.evvavia.api.biz.task.EasyLocalTask;
import cn.evvavia.model.CareAlbumTemplate;
import cn.evvavia.ui.BaseAct;
import cn.evvavia.util.ui.PromptOk;
import cn.evvavia.util.ui.PromptOkCancel;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName:GrowUpAlbumTemplateAct
 * @Description:选择模板界面
 *
 */
public class GrowUpAlbumTemplateAct extends BaseAct implements View.OnClickListener {
	/**
	 * Each load assigns a new list here rather than filling the old one, so each load builds an
	 * adapter over the new list.
	 */
	private List<BaseModel> templateList = new ArrayList<BaseModel>();
	protected BroadcastReceiver receiver;
	private GrowUpAlbumTemplateAdapter templateAdapter;
	/**
	 * Zero means the extra was absent; for albumId, zero is what sends save down the create path
	 * instead of the update path.
	 */
	private int orgid;
	private int albumId;
	private String albumName;
	private String albumWishword;
	/**
	 * Only forwarded to the preview screen; uploads send albumCoverJson instead.
	 */
	private String albumCover;
	/**
	 * Sent to the server as given by the previous screen, in both saveAlbum and createAlbum.
	 */
	private String albumCoverJson;
	private PullToRefreshGridView pullToRefreshGridView;
	private Button btnSave;
	private Button btnBack;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, ImageView> selectIcons = new HashMap<Integer, ImageView>();

	private CareAlbumTemplate template;
	/**
	 * Copied from the adapter when save is pressed, where -1 means no template is selected.
	 */
	private int templateId;
	private String activityids;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.growup_album_template_act);
		initWidget();
		Intent intent = getIntent();
		// 获取机构id
		if (intent.hasExtra("orgid")) {
			if (intent.getIntExtra("orgid", 0) != 0) {
				orgid = intent.getIntExtra("orgid", 0);
			} else {
				App.Logger.t(getApplicationContext(), "获取相册id出错，请重试！");
				finishWithAnim();
			}
		}
		// 获取相册id
		if (intent.hasExtra("albumId")) {
			if (intent.getIntExtra("albumId", 0) != 0) {
				albumId = intent.getIntExtra("albumId", 0);
			} else {
				App.Logger.t(getApplicationContext(), "获取相册id出错，请重试！");
				finishWithAnim();
			}
		}
		// 获取模板id
		if (intent.hasExtra("templateId")) {
			if (intent.getIntExtra("templateId", 0) != 0) {
				templateId = intent.getIntExtra("templateId", 0);
				// Seeding the adapter lets getAlbumTemplate carry this id into the adapter it
				// builds, so the template chosen earlier shows as selected.
				templateAdapter.setTemplateId(templateId);
			} else {
				App.Logger.t(getApplicationContext(), "获取相册模板id出错，请重试！");
				finishWithAnim();
			}
		}
		// 获取活动名称
		if (intent.hasExtra("activityids")) {
			activityids = intent.getStringExtra("activityids");
			if (activityids != null && !activityids.equals("")) {
				templateAdapter.setActivityids(activityids);
			} else {
				App.Logger.t(this, "活动信息获取失败，请重试！");
				finishWithAnim();
				finishWithAnim();
			}
		}
		// 获取封面名称
		if (intent.hasExtra("cover")) {
			albumCover = intent.getStringExtra("cover");
			if (albumCover == null) {
				App.Logger.t(this, "封面获取失败，请重试！");
				finishWithAnim();
			} else {
				templateAdapter.setCover(albumCover);
			}
		} else {
			// An absent cover becomes empty, which makes preview leave out the cover extra.
			albumCover = "";
		}
		// 获取寄语名称
		if (intent.hasExtra("wishWord")) {
			albumWishword = intent.getStringExtra("wishWord");
			if (albumWishword != null && !albumWishword.equals("")) {
				templateAdapter.setWishWord(albumWishword);
			} else {
				App.Logger.t(this, "寄语获取失败，请重试！");
				finishWithAnim();
			}
		}
		// 获取名称
		if (intent.hasExtra("name")) {
			albumName = intent.getStringExtra("name");
			if (albumName != null && !albumName.equals("")) {
				templateAdapter.setAlbumName(albumName);
			} else {
				App.Logger.t(this, "画册名获取失败，请重试！");
				finishWithAnim();
			}
		}
		// 上个界面拼好的json 用于上传
		if (intent.hasExtra("coverJson")) {
			albumCoverJson = intent.getStringExtra("coverJson");
			if (albumCoverJson == null || albumCoverJson.equals("")) {
				App.Logger.t(this, "封面数据获取失败，请重试！");
				finishWithAnim();
			}
		}

		getAlbumTemplate();

	}

	@SuppressLint("UseSparseArrays")
	private void initWidget() {
		btnSave = (Button) findViewById(R.id.btn_save);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnSave.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		// This first adapter exists only to hold the Intent values until a load replaces it.
		// toPreview routes each cell's preview button to preview().
		templateAdapter = new GrowUpAlbumTemplateAdapter(templateList, this) {
			@Override
			public void toPreview(CareAlbumTemplate template) {
				preview(template);
			}
		};

		pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pullToRefreshTemplateGridView);
		// Pulling down reloads the templates; pulling up only ends the refresh animation, because
		// the list is never loaded in pages.
		pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				getAlbumTemplate();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				pullToRefreshGridView.onRefreshComplete();
			}
		});
	}

	/** 获取模板 */
	private void getAlbumTemplate() {
		waitingView.show();
		new EasyLocalTask<Void, Void>() {

			protected Void doInBackground(Void... params) {
				try {
					// The old list is cleared before the call. If CareBiz throws, the field keeps
					// that emptied list, and if it returns null the field is null; either way
					// onPostExecute shows the failure toast.
					templateList.removeAll(templateList);
					templateList = CareBiz.getAlbumTemplate();

				} catch (BizFailure e) {
					e.printStackTrace();
				} catch (ZYException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				waitingView.hide();
				if (templateList != null && templateList.size() != 0) {
					// The selection is read from the outgoing adapter before it is replaced, so a
					// user's choice survives a reload. For example, an Intent templateId of 7 is
					// read back as 7 and set on the new adapter. A value of 0 keeps the previous
					// templateId.
					int tempId = templateAdapter.getTemplateId();
					if (tempId != 0) {
						templateId = tempId;
					}

					templateAdapter = new GrowUpAlbumTemplateAdapter(templateList, GrowUpAlbumTemplateAct.this) {
						@Override
						public void toPreview(CareAlbumTemplate template) {
							preview(template);
						}
					};
					pullToRefreshGridView.setAdapter(templateAdapter);
					if (templateId != 0) {
						templateAdapter.setTemplateId(templateId);
					}

					pullToRefreshGridView.onRefreshComplete();
				} else {
					App.Logger.t(getApplicationContext(), "获取模板失败，请下拉刷新重试！");
				}
			}
		}.execute();

	}

	/** 保存相册 */
	private void saveAlbum() {
		waitingView.show();
		new EasyLocalTask<Void, String>() {

			protected String doInBackground(Void... params) {
				try {
					// Returns the server's raw JSON text. Any listed exception yields null, which
					// onPostExecute ignores without a message.
					return CareBiz.saveCareAlbum(orgid, templateId, albumId, albumName, albumWishword,
							albumCoverJson, activityids);
				} catch (BizFailure e) {
					e.printStackTrace();
				} catch (ZYException e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				waitingView.hide();
				// 请求失败时没有返回数据
				if (result == null) {
					return;
				}
				try {
					JSONObject resultArray = new JSONObject(result);
					// errcode 0 shows success, broadcasts a refresh and closes. 3003 shows the
					// server's "result" text in a dialog and closes only after OK. Any other code
					// shows that text as a toast. A reply without errcode does nothing.
					if (resultArray.has("errcode")) {
						int errcode = resultArray.getInt("errcode");
						if (errcode == 0) {
							App.Logger.t(App.getAppContext(), "保存成功！");
							Intent intent = new Intent();
							intent.setAction("evvavia.action.refresh.album.list");
							sendBroadcast(intent);
							finishWithAnim();
						} else if (errcode == 3003) {
							if (resultArray.has("result")) {
								String msg = resultArray.getString("result");
								// An empty message under 3003 gives a generic toast and keeps the
								// screen open.
								if (msg != null && !msg.equals("")) {
									new PromptOk(GrowUpAlbumTemplateAct.this) {
										@Override
										protected void onOk() {
											Intent intent = new Intent();
											intent.setAction("evvavia.action.refresh.album.list");
											sendBroadcast(intent);
											finishWithAnim();
										}
									}.show("提示", msg, "确定");
								} else {
									App.Logger.t(getApplicationContext(), "数据异常，请重试！");
								}
							}
						} else {
							if (resultArray.has("result")) {
								String msg = resultArray.getString("result");
								if (msg != null && !msg.equals("")) {
									App.Logger.t(getApplicationContext(), msg);
								} else {
									App.Logger.t(getApplicationContext(), "数据异常，请重试！");
								}
							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/** 新建相册 */
	private void createAlbum() {
		// Same reply handling as saveAlbum, but no albumId is sent and the success text differs.
		waitingView.show();
		new EasyLocalTask<Void, String>() {

			protected String doInBackground(Void... params) {
				try {
					return CareBiz.createCareAlbum(orgid, templateId, albumName, albumWishword, albumCoverJson,
							activityids);
				} catch (BizFailure e) {
					e.printStackTrace();
				} catch (ZYException e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				waitingView.hide();
				// 请求失败时没有返回数据
				if (result == null) {
					return;
				}
				try {
					JSONObject resultArray = new JSONObject(result);
					if (resultArray.has("errcode")) {
						int errcode = resultArray.getInt("errcode");
						if (errcode == 0) {
							App.Logger.t(App.getAppContext(), "新建成功！");
							Intent intent = new Intent();
							intent.setAction("evvavia.action.refresh.album.list");
							sendBroadcast(intent);
							finishWithAnim();
						} else if (errcode == 3003) {
							if (resultArray.has("result")) {
								String msg = resultArray.getString("result");
								if (msg != null && !msg.equals("")) {
									new PromptOk(GrowUpAlbumTemplateAct.this) {
										@Override
										protected void onOk() {
											Intent intent = new Intent();
											intent.setAction("evvavia.action.refresh.album.list");
											sendBroadcast(intent);
											finishWithAnim();
										}
									}.show("提示", msg, "确定");
								} else {
									App.Logger.t(getApplicationContext(), "数据异常，请重试！");
								}
							}
						} else {
							if (resultArray.has("result")) {
								String msg = resultArray.getString("result");
								if (msg != null && !msg.equals("")) {
									App.Logger.t(getApplicationContext(), msg);
								} else {
									App.Logger.t(getApplicationContext(), "数据异常，请重试！");
								}
							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			new PromptOkCancel(this) {
				@Override
				protected void onOk() {
					GrowUpAlbumTemplateAct.this.finishWithAnim();
				}
			}.show(R.string.prompt, "确定放弃选择模板回到上一页吗？");
			break;
		case R.id.btn_save:
			// The selection is taken from the adapter at click time, since template and preview
			// taps change only the adapter.
			templateId = templateAdapter.getTemplateId();
			// Only -1, the adapter's "none" value, blocks the save.
			if (templateId == -1) {
				App.Logger.t(getApplicationContext(), "请至少选择一个模板！");
			} else {
				if (albumId != 0) {
					saveAlbum();
				} else {
					createAlbum();
				}
			}
			break;
		}
	}

	/**
	 * 预览
	 */
	private void preview(CareAlbumTemplate template) {
		// Sends the template and the album's text to the preview screen with request code 105.
		// onActivityResult checks only the result code.
		Intent i = new Intent(this, GrowUpAlbumPreviewAct.class);
		i.putExtra("template", template);
		i.putExtra("wishWord", albumWishword);
		i.putExtra("albumName", albumName);
		if (albumCover != null && !albumCover.equals("")) {
			i.putExtra("cover", albumCover);
		}
		i.putExtra("activityids", activityids);
		i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		ActivityUtil.startActivityForResult(this, i, 105);
	}

	@Override
	public void onBackPressed() {
		new PromptOkCancel(this) {
			@Override
			protected void onOk() {
				GrowUpAlbumTemplateAct.this.finishWithAnim();
				// Reports result code 200 to the screen that started this one when the user
				// confirms leaving.
				GrowUpAlbumTemplateAct.this.setResult(200);
			}
		}.show(R.string.prompt, "确定放弃选择模板回到上一页吗？");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 106 triggers a reload. notifyDataSetChanged acts on the current adapter before
		// the background load replaces it.
		if (resultCode == 106) {
			getAlbumTemplate();
			templateAdapter.notifyDataSetChanged();
		}
	}
}
