/*
 * Drives a screen for creating or editing an album: the user enters a name and wish text, picks
 * activities from a list, and sets a cover image before moving on to a template screen. The cover
 * comes from the camera, a local picture or, when editing, a download of the existing cover. Each
 * of these ends in uploadCover, which uploads the file in the background and fills coverJson and
 * cover. toComplate forwards those values with the form fields. The shared fields curCameraImage,
 * imageFile, coverJson and cover are written by the background tasks and read on the UI thread.
 */
package cn.evvavia.ui.growup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.allrun.android.utils.Compress;
import cn.allrun.android.utils.HttpUtil;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.java.utils.StringUtil;
import cn.allrun.model.ImageInFolder;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.task.EasyLocalTask;
import cn.evvavia.model.CareAlbum;
import cn.evvavia.model.WeiboCircleFile;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.home.CreateWeiboAct;
import cn.evvavia.ui.home.QiNiuUpload;
import cn.evvavia.util.FileUtil;
import cn.evvavia.util.ui.image.ImageHolder;
import cn.evvavia.util.ui.image.ImageZoomUtil;
import cn.evvavia.util.ui.image.SelectPictureUtil;

import com.jalvodor.common.StringUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class GrowUpCreateAlbumAct extends BaseReceiverAct implements
		View.OnClickListener {
	private TextView tvHeader;
	private EditText edAlbumName;
	private EditText edWishWord;
	private Button btnBack;
	private ImageView ivAlbumFace;
	private Button btnTotemplate;
	private GrowUpAlbumActivityListView activityListView;
	/**
	 * Cover file to upload; null until a photo is taken, a picture is picked or the existing cover
	 * has been downloaded, and save() asks for confirmation while it is null.
	 */
	private File curCameraImage;
	private GrowUpAlbumActivityAdapter mAdapter;
	private CareAlbum mCareAlbum;
	private String curOrgid;
	/**
	 * Only set by getCover for the downloaded copy of an existing cover, so uploadCover deletes
	 * just that temporary file after a successful upload.
	 */
	private File imageFile;

	private String cover;

	private int orgid;
	private List<Integer> selectActivityIds;
	/**
	 * Comma-joined selected activity ids built by save(), e.g. ids 3 and 7 give "3,7".
	 */
	private String activityids = "";

	/**
	 * JSON array describing the uploaded cover; it stays the literal "[]" until an upload produces
	 * JSON, which onPostExecute of uploadCover checks.
	 */
	private String coverJson = "[]";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.growup_create_album);
		this.selectActivityIds = new ArrayList<Integer>();
		Init();
		QiNiuUpload niuUpload = new QiNiuUpload();
		niuUpload.setContext(this);
		niuUpload.setToken();
		Intent i = getIntent();
		// Edit mode: an existing album pre-fills the form, keeps its remote cover URL and starts
		// downloading the cover so it can be uploaded again.
		if (i.hasExtra("sendCareAlbum")) {
			mCareAlbum = i.getParcelableExtra("sendCareAlbum");
			tvHeader.setText("编辑光影册");
			if (mCareAlbum != null) {
				orgid = mCareAlbum.getOrgId();
				activityListView.setOrgid(orgid);
				selectActivityIds = mCareAlbum.getCareIds();
				edAlbumName.setText(mCareAlbum.getName());
				edWishWord.setText(mCareAlbum.getWishWord());
				if (mCareAlbum.getAlbumCover() != null) {
					ImageHolder.setThumbImage(ivAlbumFace, mCareAlbum
							.getAlbumCover().getThumbMiddleUrl());
					getCover(mCareAlbum.getAlbumCover().getThumbMiddleUrl());
					cover = mCareAlbum.getAlbumCover().getCoverUrl();
				}

			}
		}
		// An explicit organisation id overrides the album's; orgid is still assigned for 0 or -1,
		// but those values are not passed to the list view, and a non-numeric string makes
		// parseInt throw.
		if (i.hasExtra("curOrg")) {
			curOrgid = i.getStringExtra("curOrg");
			if (curOrgid != null && !curOrgid.equals("")) {
				orgid = Integer.parseInt(curOrgid);
				if (orgid != 0 && orgid != -1)
					activityListView.setOrgid(orgid);
			}
		}

		// The adapter starts empty and shares the preselected ids, so activities loaded by
		// refreshNew show as checked when editing.
		mAdapter = new GrowUpAlbumActivityAdapter(new ArrayList(),
				this);
		mAdapter.setSelectids(selectActivityIds);
		activityListView.setAdapter(mAdapter);
		activityListView.refreshNew();
	}

	private void Init() {
		this.tvHeader = (TextView) this.findViewById(R.id.tv_header_center);
		this.edAlbumName = (EditText) this.findViewById(R.id.ed_album_name);
		this.edWishWord = (EditText) this.findViewById(R.id.ed_wish_word);
		this.btnBack = (Button) this.findViewById(R.id.btn_back);
		this.btnBack.setOnClickListener(this);
		this.ivAlbumFace = (ImageView) this.findViewById(R.id.iv_album_face);
		this.ivAlbumFace.setOnClickListener(this);
		this.btnTotemplate = (Button) this.findViewById(R.id.btn_toTemplate);
		this.btnTotemplate.setOnClickListener(this);
		this.waitingView = (WaitingView) this.findViewById(R.id.waiting_view);
		this.activityListView = (GrowUpAlbumActivityListView) this
				.findViewById(R.id.lv_home);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			Dialog alertDialog = new AlertDialog.Builder(
					GrowUpCreateAlbumAct.this)
					.setMessage("确定放弃本次编辑吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finishWithAnim();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			alertDialog.show();

			break;
		case R.id.iv_album_face:
			addCover(v);
			break;
		case R.id.btn_toTemplate:
			this.save();
			break;
		}
	}

	private String name;
	private String wishword;

	/**
	 * Validates in order name, wish text, then at least one selected activity, stopping at the
	 * first failure with a toast and focus on the field.
	 */
	public void save() {
		name = edAlbumName.getText().toString().trim();
		wishword = edWishWord.getText().toString().trim();
		if (StringUtil.isEmpty(name)) {
			App.Logger.t(App.getAppContext(), R.string.name_empty);
			edAlbumName.requestFocus();
			return;
		}
		if (StringUtil.isEmpty(wishword)) {
			App.Logger.t(App.getAppContext(), R.string.wishword_empty);
			edWishWord.requestFocus();
			return;
		}
		selectActivityIds = mAdapter.getSelectids();
		if (selectActivityIds.size() <= 0) {
			App.Logger.t(App.getAppContext(), R.string.care_empty);
			return;
		}
		activityids = "";
		// Builds the id list with a trailing comma and strips it; the size check above guarantees
		// at least one character to cut.
		for (int i = 0; i < selectActivityIds.size(); i++) {
			activityids += selectActivityIds.get(i)+",";
		}
		activityids = activityids.substring(0, activityids.length() - 1);
		// Without a local cover file the user must confirm before continuing, and the template
		// screen then gets coverJson as it stands, usually "[]".
		if (curCameraImage == null) {
			Dialog alertDialog = new AlertDialog.Builder(
					GrowUpCreateAlbumAct.this)
					.setTitle("提示")
					.setMessage("您还没有上传封面，确定去装扮吗？")
					.setIcon(R.drawable.ic_launcher)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									toComplate();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			alertDialog.show();
			return;
		}
		toComplate();
	}

	/**
	 * Album and template ids are only sent when editing; cover is sent only when non-empty.
	 */
	private void toComplate() {
		Intent toComplate = new Intent(this, GrowUpAlbumTemplateAct.class);
		if (mCareAlbum != null) {
			toComplate.putExtra("albumId", mCareAlbum.getId());
			toComplate.putExtra("templateId", mCareAlbum.getTemplateId());
		}
		toComplate.putExtra("orgid", orgid);
		toComplate.putExtra("activityids", activityids);
		toComplate.putExtra("name", name);
		toComplate.putExtra("wishWord", wishword);
		toComplate.putExtra("coverJson", coverJson);
		if (cover != null && !cover.equals("")) {
			toComplate.putExtra("cover", cover);
		}
		startActivity(toComplate);
	}

	public void addCover(View v) {
		final AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setItems(R.array.select_picture, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// The camera helper returns the target file before the photo exists;
				// onActivityResult relies on this field to find it.
				case 0:
					// 拍照
					curCameraImage = SelectPictureUtil
							.selectPicFromCamera(GrowUpCreateAlbumAct.this);
					break;
				case 1:
					// 本地
					SelectPictureUtil
							.selectOnePicFromSdCard(GrowUpCreateAlbumAct.this);
					break;
				}
			}
		});
		b.create().show();

	}

	@SuppressLint("ShowToast")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks return early, so no preview or upload happens; request codes
		// not listed here fall through to the check below.
		switch (requestCode) {
		case 4767:
			// 本地图片
			if (resultCode == 83921) {
				// The picker's single result is a parcelable whose path becomes the new cover
				// file.
				ImageInFolder selectImg = data
						.getParcelableExtra("selected_image_list");
				curCameraImage = new File(selectImg.getPath());
				CreateWeiboAct.transImage(curCameraImage.getAbsolutePath());
				if (!curCameraImage.exists()) {

				}
			} else {
				return;
			}
			break;
		case 4765:
			// 拍照
			if (resultCode == RESULT_OK) {
				SelectPictureUtil.notifySystemScanOneFile(this,
						curCameraImage);
				CreateWeiboAct.transImage(curCameraImage.getAbsolutePath());
			} else {
				return;
			}
			break;
		}

		// Shows a compressed and clipped preview, then uploads; a null file means the camera
		// branch ran without a file to read.
		if (curCameraImage != null) {
			ivAlbumFace.setImageBitmap(ImageZoomUtil.clipImage(Compress
					.compressPicToBitmap(new File(curCameraImage.getPath()))));
			uploadCover();
		} else {
			Toast.makeText(GrowUpCreateAlbumAct.this, "相机出错请重新拍照", 5).show();
		}
	}

	/**
	 * Joins each attachment's JSON inside brackets, e.g. two items with JSON a and b give "[a,b]";
	 * null or empty input gives the literal "[]".
	 */
	private String genPicJosnStrs(List<WeiboCircleFile> addedAttachments) {
		if (addedAttachments == null || addedAttachments.size() == 0)
			return "[]";
		String picStr = "[";
		for (WeiboCircleFile item : addedAttachments) {
			picStr += item.getJson() + ",";
		}
		return picStr.subSequence(0, picStr.length() - 1) + "]";

	}

	@Override
	public void onBackPressed() {
		// Same discard confirmation as the back button, so the system back key cannot leave
		// without a prompt.
		Dialog alertDialog = new AlertDialog.Builder(
				GrowUpCreateAlbumAct.this)
				.setMessage("确定放弃本次编辑吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finishWithAnim();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		alertDialog.show();
	}

	// 把已有封面下载到缓存目录，再重新上传
	private void getCover(final String imageUrl) {
		new EasyLocalTask<Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				// Runs off the UI thread; only a 200 response is saved, into a cache file named by
				// the current time in milliseconds.
				HttpGet httpGet = new HttpGet(imageUrl);
				try {
					HttpResponse httpResponses = new DefaultHttpClient()
							.execute(httpGet);
					// 若状态码为200 ok
					if (httpResponses.getStatusLine().getStatusCode() == 200) {
						// 取出响应内容
						InputStream is = httpResponses.getEntity()
								.getContent();
						imageFile = new File(FileUtil.getAppRootCacheDir()
								+ File.separator + System.currentTimeMillis()
								+ ".jpg");
						HttpUtil.downloadFile(is, imageFile);
						curCameraImage = imageFile;
						is.close();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// If the download failed, curCameraImage is still null unless the user picked a
				// cover meanwhile, so the user is told to retry instead of uploading.
				if(curCameraImage == null){
					App.Logger.t(GrowUpCreateAlbumAct.this.getApplicationContext(), "缓存封面文件失败，请返回重试！");
				}
				else {
					uploadCover();
				}
			}
		}.execute();
	}
	
	private void uploadCover() {
		new EasyLocalTask<Void, Void>() {
			@Override
			protected void onPreExecute() {
				// The waiting view is hidden by the upload broadcast in onFeedback, not by this
				// task's onPostExecute.
				waitingView.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				if (curCameraImage != null) {
					List<WeiboCircleFile> addedAttachments = new ArrayList<WeiboCircleFile>();
					try {
						File f = new File(curCameraImage.getAbsolutePath());
						// The upload path is the cache directory plus the original file name, so
						// the file is expected to exist there under that name.
						curCameraImage = new File(
								FileUtil.getAppRootCacheDir() + File.separator
										+ f.getName());
						QiNiuUpload mQiNiuUpload = new QiNiuUpload();
						WeiboCircleFile weiboCircleFile = new WeiboCircleFile();
						// A unique key names the uploaded object; the same key is passed to upload
						// and kept in the attachment whose JSON becomes coverJson.
						weiboCircleFile.setKey(StringUtility.getUniqueId());
						weiboCircleFile.setType(".jpg");
						weiboCircleFile.setJson();
						String filePath = curCameraImage.getAbsolutePath();
						mQiNiuUpload.upload(weiboCircleFile.getKey(),
								curCameraImage.getAbsolutePath(), 1);
						addedAttachments.add(weiboCircleFile);
					

						coverJson = genPicJosnStrs(addedAttachments);
						JSONArray ja = new JSONArray(coverJson);
						if (ja.length() > 0) {
							// The first array entry's picurl becomes the cover URL sent to the
							// template screen; then the downloaded temporary copy is removed.
							JSONObject jo = ja.getJSONObject(0);
							cover = jo.getString("picurl");
							if (imageFile != null && imageFile.exists()) {
								imageFile.delete();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Reference comparison with the literal: true only while no upload has ever
				// produced JSON, so a failed retry after an earlier success shows no toast.
				if (coverJson == "[]") {
					App.Logger.t(getApplicationContext(), "上传封面失败！");
				}
			}
		}.execute();
	}

	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);
		// An album-list refresh broadcast closes this screen; the upload broadcast ends the
		// waiting state started in uploadCover.
		if (intent.getAction().equals(
				"evvavia.action.refresh.album.list")) {
			finishWithAnim();
		} else if (intent.getAction().equals(
				"evvavia.action.upload.qiniu")) {
			waitingView.hide();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
