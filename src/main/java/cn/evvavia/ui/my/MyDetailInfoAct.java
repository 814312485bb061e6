/*
 * Shows a user's profile, loaded in the background, lets the viewer edit name, pen name, sex,
 * signature, location, birthday and avatar, and saves the edits on leaving. rawUser keeps the
 * loaded values and modifiedUser is a copy that every edit writes to. Most edits set a changed
 * flag by comparing with rawUser, and back() asks to save only when one of those flags is set.
 * Text fields are edited in other screens that return through onActivityResult, location arrives
 * through onFeedback and birthday through a date dialog. The avatar goes from camera or gallery to
 * cropping, a Qiniu upload, a profile update and a second update keyed by the same upload key.
 */
package cn.evvavia.ui.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.utils.Compress;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.StringUtil;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.QINiuBizDate;
import cn.evvavia.api.biz.SchoolCircleBiz;
import cn.evvavia.api.biz.UserBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.api.biz.task.FileTransferProgressTask;
import cn.evvavia.model.Area;
import cn.evvavia.model.AttachPic;
import cn.evvavia.model.User;
import cn.evvavia.model.UserDetail;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.home.ChooseProvinceAct;
import cn.evvavia.util.ui.ImageAct;
import cn.evvavia.util.ui.PromptOkCancel;
import cn.evvavia.util.ui.image.CropImageActivity;
import cn.evvavia.util.ui.image.ImageHolder;
import cn.evvavia.util.ui.image.ImageZoomUtil;
import cn.evvavia.util.ui.image.SelectPictureUtil;

import com.jalvodor.common.StringUtility;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat") public class MyDetailInfoAct extends BaseReceiverAct implements View.OnClickListener {

	public static final String KEY_USER_INSTANCE = "key_user_instance";
	/**
	 * Integer extra; when absent userId stays -1 and the profile is looked up by KEY_USER_NAME
	 * instead.
	 */
	public static final String KEY_USER_ID = "key_user_id";
	public static final String KEY_USER_NAME = "key_user_name";
    /**
     * Photo file handed out by the camera picker, read back when the camera returns under request
     * code 4765 to pass its path to cropping.
     */
    private File curCameraImage;

	private WaitingView waitingView;
	private LinearLayout llAvatar;
	private LinearLayout llSex;
	private LinearLayout llSignature;
	private LinearLayout llLocation;
	private LinearLayout llBirthday;
	private LinearLayout llEmail;
	private ImageView ivAvatar;
	private TextView tvName;
	private Button btnBack;
	private TextView tvSex;
	private TextView tvSignature;
	private TextView tvLocation;
	private TextView tvBirthday;
	private TextView tvEmail;
	private Button btnSave;

	private LinearLayout llPenName;
	private TextView tvPenName;

	/**
	 * Change flags, each recomputed against rawUser whenever its field is edited, so editing a
	 * value back to the original clears the flag.
	 */
	private boolean isSexChanged = false;
	private boolean isNameChanged = false;
	private boolean isLocationChanged = false;
	private boolean isSignatureChanged = false;
	private boolean isBirthdayChanged = false;
	private boolean isEmailChanged = false;

	private Area province;
	private Area city;

	private BizDataAsyncTask<UserDetail> detailTask;
	private User rawUser;
	private User modifiedUser;
	private int userId;
	private String userName;
	private BizDataAsyncTask<Void> saveTask;
	private String token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_detail_info);
		Intent intent = getIntent();
		userId = intent.getIntExtra(KEY_USER_ID, -1);
		userName = intent.getStringExtra(KEY_USER_NAME);
		retrieveUserDetail();
	}

	/**
	 * 获取用户信息
	 */
	private void retrieveUserDetail() {
		// The null check stops a second load while one is running; onPostExecute clears the field
		// so a later call can load again.
		if(detailTask == null){
			detailTask = new BizDataAsyncTask<UserDetail>(){
				protected void onPreExecute() {
					super.onPreExecute();
				}
				@Override
				protected UserDetail doExecute() throws ZYException, BizFailure {
					UserDetail result;
					// Picks the lookup: the logged-in user's own id uses the no-argument call, any
					// other id is passed through, and with no id (-1) the name is used.
					if(userId != -1){
						if (isLoginUser()) {
							result = UserBiz.detail_new();
						}else{
							result = UserBiz.detail_new(userId);
						}
					}else{
						result = UserBiz.detail_new(userName);
					}

					rawUser = result != null ? result.getUser() : null;
					if (result != null && rawUser!= null) {
						// userId is overwritten with the loaded id so that, after a lookup by
						// name, isLoginUser compares against the real user.
						userId = rawUser.getId();
						if (isLoginUser()) {
							rawUser.loadData(getAppSession().getCurrentUser().getDefaultOrgId());
							getAppSession().updateCacheUser(rawUser);
                        }
					}
					return result;
				}
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					detailTask = null;
				}
				@Override
				protected void onExecuteSucceeded(UserDetail result) {
					// With no user loaded the views are never bound and no listeners are set, so
					// the screen stays inert.
					if (rawUser == null) return;
					// Edits go to this copy while rawUser keeps the baseline the change flags
					// compare against.
					modifiedUser = new User(rawUser);
					init();
					setOnClickListener();
				}
			};
			detailTask.execute();
		}
	}
	private boolean isLoginUser() {
		User loginUser = getAppSession().getCurrentUser();
		return userId == loginUser.getId();
	}
	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);

		// ChooseProvinceAct is started without a request code, so the chosen area comes back here
		// rather than through onActivityResult.
		if(intent.getAction().equals("evvavia.action.choose.area.ok")){
			province = intent.getParcelableExtra("province");
			city = intent.getParcelableExtra("city");
			tvLocation.setText(new StringBuilder().append(province.getName()).append("  ").append(city.getName()).toString());

			// Either id differing counts as a change, e.g. same province with another city gives
			// true.
			isLocationChanged = (rawUser.getProvince() != province.getId())
					|| (rawUser.getCity() != city.getId());

			modifiedUser.setCity(city.getId());
			modifiedUser.setProvince(province.getId());
		}
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("CutPasteId")
	private void init() {
		btnBack = (Button)findViewById(R.id.btn_back);
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		llAvatar = (LinearLayout) findViewById(R.id.my_photo_ll);
		llSex = (LinearLayout) findViewById(R.id.my_sex_ll);
		llSignature = (LinearLayout) findViewById(R.id.my_sign_ll);
		llLocation = (LinearLayout) findViewById(R.id.my_location_ll);
		llBirthday = (LinearLayout) findViewById(R.id.my_birthday_ll);
		llEmail = (LinearLayout) findViewById(R.id.my_email_ll);
		llPenName=((LinearLayout) findViewById(R.id.my_penname_ll));
		ivAvatar = (ImageView) findViewById(R.id.iv_my_photo);
		tvName = (TextView) findViewById(R.id.tv_my_name);
		TextView tvBack = (TextView) findViewById(R.id.btn_back);
		tvBack.setOnClickListener(this);
		tvSex = (TextView) findViewById(R.id.tv_my_sex);
		tvSignature = (TextView) findViewById(R.id.tv_my_signature);
		tvLocation = (TextView) findViewById(R.id.tv_my_location);
		tvBirthday = (TextView) findViewById(R.id.tv_my_birthday);
		tvEmail = (TextView) findViewById(R.id.tv_my_email);
		tvPenName=(TextView) findViewById(R.id.tv_my_penname);
		btnSave = (Button) findViewById(R.id.btn_save);

		ivAvatar.setOnClickListener(this);
		TextView tvNameLine = (TextView) findViewById(R.id.tv_name_line);
		tvNameLine.setOnClickListener(this);

		// 设置数据
		tvName.setText(rawUser.getUserName());
		// Sex is coded 0 for women and 1 for men; any other value shows an empty label.
		int sex = rawUser.getSex();
		switch (sex) {
		case 0:
			tvSex.setText(R.string.women);
			break;
		case 1:
			tvSex.setText(R.string.man);
			break;
		default:
			tvSex.setText("");
			break;
		}
		if (!StringUtil.isEmpty(rawUser.getFace())) {
			ImageHolder.setAvatar(ivAvatar, rawUser.getFace());
		}
		tvSignature.setText(rawUser.getMood());
		tvLocation.setText(rawUser.getLocation());
		tvEmail.setText(rawUser.getEmail());
		tvPenName.setText(rawUser.getPenName());

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		int birthday = rawUser.getBirthday();
		if (birthday != 0) {
			// The stored birthday is in seconds; the long multiply keeps large values from
			// overflowing int, e.g. 946684800 * 1000 is 946684800000, far beyond the int limit of
			// 2147483647.
			tvBirthday.setText(df.format(birthday * 1000L));
		} else {
			// A zero birthday is shown as the epoch date text rather than being formatted.
			tvBirthday.setText("1970-01-01");
		}
	}

	/**
	 * 设置监听器
	 */
	private void setOnClickListener() {
		btnBack.setOnClickListener(this);
		llAvatar.setOnClickListener(this);
		findViewById(R.id.my_name_ll).setOnClickListener(this);
		llSex.setOnClickListener(this);
		llSignature.setOnClickListener(this);
		llLocation.setOnClickListener(this);
		llBirthday.setOnClickListener(this);
		llEmail.setOnClickListener(this);
		llPenName.setOnClickListener(this);
		btnSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		// Save goes through the same back() path, which saves only after the confirm prompt and
		// only if a tracked field changed.
		case R.id.btn_save:
			back();
			break;
		// Tapping the name line opens the picture-source dialog for changing the avatar, while
		// tapping the avatar image opens it for viewing.
		case R.id.tv_name_line:
		case R.id.tv_my_name:
			setAvatar();
			break;
		case R.id.iv_my_photo:
			if(modifiedUser != null){
				Intent intent = new Intent(this, ImageAct.class);
				ArrayList<AttachPic> picList = new ArrayList<AttachPic>();
				// The viewer gets a one-item list holding only the current face URL.
				picList.add(new AttachPic(null, null, modifiedUser.getFace()));
				intent.putParcelableArrayListExtra("pics", picList);
				ActivityUtil.startActivity(this, intent);
			}
			break;
		case R.id.my_name_ll:
			Intent intent = new Intent(this, MyNameSettingAct.class);
			intent.putExtra("key_user_name", modifiedUser.getUserName());
			// Each editor is started with its own request code (1001, 1002, 1005, 1006, 1007),
			// which onActivityResult uses to tell the returned value apart.
			ActivityUtil.startActivityForResult(this, intent, 1006);
			break;
		case R.id.my_penname_ll:
			Intent intentpn=new Intent(this,MyPenNameSetAct.class);
			intentpn.putExtra("penName", modifiedUser.getPenName());
			ActivityUtil.startActivityForResult(this, intentpn, 1007);
			break;
		case R.id.my_sex_ll:
			Intent intent2 = new Intent(this, MySexSettingAct.class);
			intent2.putExtra("key_user_sex", modifiedUser.getSex());
			ActivityUtil.startActivityForResult(this, intent2, 1005);
			break;
		case R.id.my_location_ll:
			ActivityUtil.startActivity(this, new Intent(this, ChooseProvinceAct.class));
			break;
		case R.id.my_birthday_ll:
			setBirthday();
			break;
		case R.id.my_email_ll:
			Intent intent4 = new Intent(this, MyEmailSettingAct.class);
			intent4.putExtra(MyEmailSettingAct.KEY_USER_EMAIL, modifiedUser.getEmail());
			ActivityUtil.startActivityForResult(this, intent4, 1001);
			break;
		case R.id.my_sign_ll:
			Intent intent5 = new Intent(this, MySignSettingAct.class);
			intent5.putExtra("key_user_signature", modifiedUser.getMood());
			ActivityUtil.startActivityForResult(this, intent5, 1002);
			break;
		default:
			break;
		}
	}


	/**
	 * 修改头像
	 */
	private void setAvatar() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		// Item 0 of the select_picture array means camera and item 1 means gallery.
		b.setItems(R.array.select_picture, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					getImageFromCamare();
					break;
				case 1:
					getImageFromFilesystem();
					break;
				default:
					break;
				}
			}
		});
		b.create().show();
	}

	/**
	 * 修改生日
	 */
	private void setBirthday() {
		/** long时间 */
		long birthday = modifiedUser.getBirthday() * 1000L;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(birthday);

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		Calendar now = Calendar.getInstance();
		final long nowTime = now.getTimeInMillis();
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Calendar.set keeps the original hour, minute, second and millisecond, so
				// re-picking the shown date gives the same millisecond value and the flag stays
				// false.
				calendar.set(year, monthOfYear, dayOfMonth);
				long time = calendar.getTimeInMillis();
				// Dates after the moment the dialog was opened are refused with a toast and change
				// nothing.
				if (time > nowTime) {
					Toast.makeText(MyDetailInfoAct.this, "生日不能大于当前日期", Toast.LENGTH_SHORT).show();
				} else {
					isBirthdayChanged = time != rawUser.getBirthday() * 1000L;

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					tvBirthday.setText(sdf.format(time));
					// Stored back in whole seconds, truncating the milliseconds.
					modifiedUser.setBirthday((int)(calendar.getTimeInMillis() / 1000));
				}

			}
		}, year, month, day);
		dialog.show();

	}

	/**
	 * 打开相机拍摄照片
	 */
	private void getImageFromCamare() {
		try {
			// If the picker throws, the exception is swallowed, no camera opens and curCameraImage
			// keeps its earlier value.
			curCameraImage = SelectPictureUtil.selectPicFromCamera(this);
		} catch (Exception e) {
		}
	}

	/**
	 * 从相册中取图片
	 */
	private void getImageFromFilesystem() {
		SelectPictureUtil.selectPicFromSdCard(this);
	}

	/**
	 * 上传头像
	 *
	 * @param file
	 */
	private void uploadAvatar(final File file,final String key) {
		new FileTransferProgressTask<String>(this, R.string.uploading, R.string.upload) {
			@Override
			protected String doExecute() throws ZYException {
				return UserBiz.updateFace(file,key);
			}
			@Override
			protected void onExecuteSucceeded(String result) {
				modifiedUser.setFace(result);
				getAppSession().updateCacheUser(modifiedUser);
				ivAvatar.setImageBitmap(ImageZoomUtil.clipImage(Compress.compressPicToBitmap(file)));
                Intent intent = new Intent("evvavia.action.update_current_user");
                sendBroadcast(intent);
				// The data centre gets the same face; the cropped file is deleted once it accepted it.
				uploadAvatarToDataCenter(file, key);
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Camera and gallery results are both routed to CropImageActivity under request code 31,
		// with the source path as extra.
		case 4765:// 照片的原始资源地址
			if (resultCode == Activity.RESULT_OK) {
				//得到相机保存的照片
                Intent intent = new Intent(this, CropImageActivity.class);
                intent.putExtra("key_source_image_path", curCameraImage.getAbsolutePath());
                ActivityUtil.startActivityForResult(this, intent, 31);
            }
			break;
		case 4766:// 程序返回的当前相片的地址
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("key_source_image_path", SelectPictureUtil.getPicRealPathFromURI(this, data));
				ActivityUtil.startActivityForResult(this, intent, 31);
            }
			break;
		case 31://裁减返回结果
			// The crop screen signals success with result code 46 and returns the cropped File as
			// a serializable extra.
			if(resultCode == 46){
                upload((File) data.getSerializableExtra("key_croped_image_path"));
			}
			break;
		case 1001:// 邮箱
			// A missing result or extra leaves everything untouched, so backing out of the editor
			// changes nothing.
			if (data == null || data.getStringExtra(MyEmailSettingAct.KEY_USER_EMAIL) == null) break;
			String email = data.getStringExtra(MyEmailSettingAct.KEY_USER_EMAIL);
			isEmailChanged = !email.equals(rawUser.getEmail());
			
			tvEmail.setText(email);
			modifiedUser.setEmail(email);
			break;
		case 1002:// 个性签名
			if (data == null || data.getStringExtra("key_user_signature") == null) break;
			String signature = data.getStringExtra("key_user_signature");
			isSignatureChanged = !signature.equals(rawUser.getMood());

			tvSignature.setText(signature);
			modifiedUser.setMood(signature);
			break;
		case 1005:
			if (data == null) break;
			// Without the extra sex becomes -1, which shows an empty label and counts as a change
			// unless rawUser also holds -1.
			int sex = data.getIntExtra("key_user_sex", -1);
			isSexChanged = (sex == rawUser.getSex()) ? false : true;
			
			switch (sex) {
			case 0:
				tvSex.setText(R.string.women);
				break;
			case 1:
				tvSex.setText(R.string.man);
				break;
			default:
				tvSex.setText("");
				break;
			}
			modifiedUser.setSex(sex);
			break;
		case 1006:
			if (data == null || data.getStringExtra("key_user_name") == null) break;
			String name = data.getStringExtra("key_user_name");
			isNameChanged = !name.equals(rawUser.getUserName());
			
			tvName.setText(name);
			modifiedUser.setUserName(name);
			break;
		case 1007:
			// Only null data is skipped; the pen name goes straight into modifiedUser without
			// setting any change flag.
			if(data!=null){
				String penName = data.getStringExtra("penName");
				tvPenName.setText(penName);
				modifiedUser.setPenName(penName);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * True when any of the six tracked fields differs from rawUser; isInfoChanged is the only
	 * thing back() checks before finishing directly.
	 */
	private boolean isInfoChanged(){
		return  isBirthdayChanged
				|| isEmailChanged
				|| isLocationChanged
				|| isNameChanged
				|| isSexChanged
				|| isSignatureChanged;
	}

	private void back(){
		if(!isInfoChanged()){
			finishWithAnim();
		}else if(StringUtil.isEmpty(modifiedUser.getUserName())){
			App.Logger.t(this, R.string.msg_user_name_empty);
		}else{
			new PromptOkCancel(this) {
				@Override
				protected void onOk() {
					saveMyInfo();
				}
				@Override
				protected void onCancel() {
					finishWithAnim();
				}
			}.show(R.string.prompt, R.string.user_info_has_changed, R.string.save, R.string.cancel);
		}
	}

	private void saveMyInfo() {
		saveTask = new BizDataAsyncTask<Void>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// Sends the whole modifiedUser, not just the changed fields.
				UserBiz.update(modifiedUser);
				return null;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}
			@Override
			protected void onExecuteSucceeded(Void result) {

				// After the server accepts the update the cached user is refreshed and the
				// update_current_user broadcast is sent, so other screens can reload before this
				// one closes.
				getAppSession().updateCacheUser(modifiedUser);

                Intent intent = new Intent("evvavia.action.update_current_user");
                sendBroadcast(intent);
                finishWithAnim();
			}
		};
		saveTask.execute();
	}

	/**
	 * 首先上传文件到七牛服务器，然后更新头像
	 * @param file
	 */
	private void upload(final File file){
		// Runs on its own thread because fetching the token is a blocking call; failures are only
		// printed, so the avatar simply stays unchanged.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					token = QINiuBizDate.getUploadTokens();
					// A fresh unique key names the uploaded object; the same key is later passed
					// to both profile updates.
					final String key = StringUtility.getUniqueId();
					UploadManager uploadManager = new UploadManager();
					uploadManager.put(file, key, token,
							new UpCompletionHandler() {
								@Override
								public void complete(String key, ResponseInfo info, JSONObject response) {
									// Only a successful upload continues to uploadAvatar; on
									// failure nothing further happens.
									if (info.isOK()) {
										uploadAvatar(file,key);
									}
								}
							}, null);

				} catch (BizFailure e) {
					e.printStackTrace();
				} catch (ZYException e) {
					e.printStackTrace();
				}
			}

		});

		thread.start();

	}
	/**
	 * 向教育云数据中心同步头像
	 * @param file
	 * @param key
     */
	private void uploadAvatarToDataCenter(final File file, final String key){
		new BizDataAsyncTask<Void>(){
			@Override
			protected Void doExecute() throws ZYException, BizFailure {

				// Only the upload key is sent here; the file is needed just for deleting it
				// afterwards.
				SchoolCircleBiz.updateFace(key);
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				file.delete();
			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a save still in progress when the screen goes away.
		if(saveTask != null)
			saveTask.cancel(true);
	}
}
