/*
 * Shows one private-letter conversation, which is a group or a one-to-one chat, and lets the user
 * send text, picture and voice letters in it. Stored letters are read through PLMsgSqlHelper and
 * rendered as bubble views in llContainer, while plList holds the matching models, oldest first.
 * Text is sent directly by send(). Pictures and recordings are first uploaded through
 * mQiNiuUpload, and send() runs when onFeedback receives the "evvavia.action.upload.qiniu"
 * broadcast. Each letter goes to the bound BackgroundJobService as a job, and its status
 * broadcasts come back through onFeedback, which redraws the bubble in place. A proximity sensor
 * switches voice playback between the speaker and the earpiece.
 */
package cn.evvavia.ui.privateletter;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.utils.DensityUtil;
import cn.allrun.android.utils.SoftInputUtil;
import cn.allrun.android.widget.AudioPlayingImageView;
import cn.allrun.android.widget.BetterHorizontalScrollView;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.DatetimeUtil;
import cn.allrun.java.utils.StringUtil;
import cn.allrun.model.AddedAttachment;
import cn.allrun.model.BaseModel;
import cn.allrun.model.ImageInFolder;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.api.biz.task.EasyLocalTask;
import cn.evvavia.local.data.PLMsgGroupSqlHelper;
import cn.evvavia.local.data.PLMsgSqlHelper;
import cn.evvavia.model.AttachFile;
import cn.evvavia.model.AttachPic;
import cn.evvavia.model.Organization;
import cn.evvavia.model.PLMessage;
import cn.evvavia.model.PersonalCircleFile;
import cn.evvavia.model.PersonalLetter;
import cn.evvavia.model.SharedSource;
import cn.evvavia.model.SupplyDemand;
import cn.evvavia.model.User;
import cn.evvavia.service.BackgroundJobService;
import cn.evvavia.service.IMService;
import cn.evvavia.service.job.PersonalLetterBackgroundJob;
import cn.evvavia.service.job.PersonalLetterJobParam;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.find.ActivityDetailAct;
import cn.evvavia.ui.find.PolicyDetailAct;
import cn.evvavia.ui.find.RecruitmentDetailAct;
import cn.evvavia.ui.find.SupplyDemandDetailAct;
import cn.evvavia.ui.home.CreateWeiboAct;
import cn.evvavia.ui.home.QiNiuUpload;
import cn.evvavia.ui.listview.RotatableImageView;
import cn.evvavia.util.CommonOperation;
import cn.evvavia.util.FileUtil;
import cn.evvavia.util.NetworkFileUtil;
import cn.evvavia.util.ToastUtil;
import cn.evvavia.util.WeiboMoreOperationUtil;
import cn.evvavia.util.audio.ZYAudio;
import cn.evvavia.util.audio.ZYAudioPlayer;
import cn.evvavia.util.audio.ZYAudioRecorder;
import cn.evvavia.util.ui.ImageAct;
import cn.evvavia.util.ui.PromptOkCancel;
import cn.evvavia.util.ui.WebAct;
import cn.evvavia.util.ui.image.ImageHolder;
import cn.evvavia.util.ui.image.ImageZoomUtil;
import cn.evvavia.util.ui.image.SelectPictureUtil;

import com.jalvodor.common.StringUtility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Private Letter List
 */
@SuppressLint("InlinedApi")
public class PersonalLetterListAct extends BaseReceiverAct implements
		View.OnClickListener, SensorEventListener {
	/**
	 * View tag key under which genOnePLView stores each bubble's PersonalLetter;
	 * updateItemToPlListView finds bubbles by it. Keyed setTag needs an app resource id, so a
	 * string resource id is reused as the key.
	 */
	private static final int TAG_PERSONAL_LETTER_OBJECT = R.string.send;
	private boolean ifText = false;
	private PullToRefreshScrollView pullToRefreshScrollView;

	private LinearLayout llContainer;
	private EditText edtContent;
	/**
	 * Letter models in display order, oldest at index 0; loadMoreHistory uses element 0 as its
	 * paging cursor and onAttachPicClickListener walks it to build the image gallery.
	 */
	private List<BaseModel> plList = new ArrayList<BaseModel>();
	private LinearLayout llInputModeManager;
	private ImageView ivOperationModeSwitcher;
	private LinearLayout llKeyboardModule;
	private Button btnSend;
	private ImageButton btnSendPlus;
	private LinearLayout llPlus;
	/**
	 * 30 * 1000 = 30000 milliseconds, that is 30 seconds.
	 */
	public static final int DEFAULT_POLLING_INTERVAL = 30 * 1000;
	private boolean ok = false;
	private ScrollView scrollView;

	private LinearLayout llFocusIntercepter;
	private View activityRootView;
	/**
	 * Pictures picked from the camera or file system that are waiting to be uploaded and sent;
	 * send() turns them into a picture letter and then clears the list.
	 */
	private ArrayList<ImageInFolder> addedTempImagelist = new ArrayList<ImageInFolder>();
	private List<AddedAttachment> addedImageList = new ArrayList<AddedAttachment>();
	/**
	 * JSON array of upload keys built by uppic() through genPicJosnStrs; send() attaches it to the
	 * next picture letter.
	 */
	private String addedPicListjson;
	/**
	 * JSON of the most recent recording, set in onRecordFinished and attached to the voice letter
	 * by send().
	 */
	private String addedAudioListjosn;
	private File curCameraImage;
	private QiNiuUpload mQiNiuUpload = new QiNiuUpload();
	/**
	 * True while edtContent has focus; addItemToPlListView then skips its delayed auto-scroll,
	 * because the keyboard layout listener already scrolls to the bottom.
	 */
	private boolean istext = false;
	private TextView tvCenterText;
	private LinearLayout llMikeView;
	private LinearLayout llCancelView;
	private ProgressBar pbPrepareRecord;
	private ImageView ivMike;
	private ZYAudioRecorder recorder;
	/**
	 * Screen position {x, y} of the record button's top-left corner; a touch whose raw y lies
	 * above the button's top (y smaller than recordBtnRange[1]) counts as a cancel gesture.
	 */
	private int[] recordBtnRange = new int[2];
	/**
	 * Set when the finger lifts before the 500 ms delayed start runs, so the pending Runnable
	 * shows the "too short" message instead of starting the recorder.
	 */
	private boolean cancelRecord;
	private Button btnRecord;
	private RelativeLayout rlRecordModule;
	/**
	 * The button's screen position is read on the first touch, because the layout has not placed
	 * the button yet while onCreate runs.
	 */
	private boolean rangeHasInited = false;
	/**
	 * Shown during the first history load and during picture uploads, and hidden when loading ends
	 * or a send-ok or send-failed broadcast arrives.
	 */
	WaitingView waitingView;

	/**
	 * Modes for setPlListView: LOAD_INIT replaces everything and LOAD_HISTORY prepends older
	 * letters. Any other value, LOAD_UNREAD included, takes the append branch, which adds a time
	 * view after each letter.
	 */
	private static final int LOAD_INIT = 0;
	private static final int LOAD_UNREAD = 1;
	private static final int LOAD_HISTORY = 2;

	/**
	 * Current conversation group. A negative group id is treated as a group not yet created, and
	 * both send paths choose job target 1 for it. loadLatestHistory and several broadcasts in
	 * onFeedback replace this object.
	 */
	private PLMessage plMessage;

	/**
	 * Kept in fields so onDestroy can cancel a task that is still running.
	 */
	private BizDataAsyncTask<List<BaseModel>> getPersonalLettersTask;
	private BizDataAsyncTask<List<BaseModel>> sendTask;

	/**
	 * Null until bgJobServiceConn.onServiceConnected runs; send, doResend and onDestroy call
	 * methods on it.
	 */
	private BackgroundJobService bgJobService;
	/**
	 * Recording that waits for its upload broadcast: baudio marks that one is pending, and mtime
	 * and mfile hold its duration and file for send().
	 */
	private boolean baudio;
	private int mtime;
	private File mfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_letter_list_act1);
		// Clears any status-bar letter notification, since the conversation is now on screen.
		resetNotification();
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		// init() must run before the broadcast below, because it reads plMessage from the
		// launching Intent and the broadcast carries its group id.
		init();
		initRecordModule();
		// 发送广播
		Intent i = new Intent("action.on.open.pl.act");
		i.putExtra("list_id", plMessage.getGroupId());
		this.sendBroadcast(i);
		// BIND_AUTO_CREATE starts the job service if needed; bgJobServiceConn stores the service
		// once the binding is made.
		this.bindService(new Intent(this, BackgroundJobService.class),
				bgJobServiceConn, Context.BIND_AUTO_CREATE);
		// The upload helper needs a Context before any upload starts, which happens only after a
		// record or pick-picture action.
		mQiNiuUpload.setContext(this);
	}

	/**
	 * clear status bar notification
	 */
	private void resetNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancels the notification posted under this fixed id, then resets the IM service's own
		// letter-notification state.
		nm.cancel(8798392);
		IMService.resetPlMsgNotification();
	}

	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);
		String action = intent.getAction();
		PersonalLetter pl = intent.getParcelableExtra("personal_letter");
		if (action
				.equals("evvavia.action.added.member.to.multiple.pl.group")
				|| action
						.equals("evvavia.action.kicked.member.from.pl.group")) {
			// After a member is added or removed, the updated group (if sent) replaces plMessage,
			// the title is refreshed and the accompanying letter is appended, usually a tip-type
			// letter.
			PLMessage temp = (PLMessage) intent
					.getParcelableExtra("pl_group");
			if (temp != null) {
				this.plMessage = temp;
			}
			setCenterTitle();
			addItemToPlListView(pl);
		} else if (action
				.equals("evvavia.action.clear.pls.in.some.pl.group")) {
			// Both the model list and the bubble views are emptied, so the two stay in step.
			plList.clear();
			llContainer.removeAllViews();
		} else if (action.equals("evvavia.action.exit.pl.group")) {
			this.finish();
		} else if (action
				.equals("evvavia.action.modified.pl.group.title")) {
			// A renamed group updates the header directly from plMessage.getTitle() and appends
			// the accompanying letter.
			PLMessage temp = intent.getParcelableExtra("pl_group");
			if (temp != null) {
				this.plMessage = temp;
			}
			String title = plMessage.getTitle();
			tvCenterText.setText(title);
			addItemToPlListView(pl);
		} else if (action
				.equals("evvavia.action.personal_letter_send_ok")
				|| action
						.equals("evvavia.action.personal_letter_send_ng")) {
			waitingView.hide();
			PLMessage plTemp = intent.getParcelableExtra("pl_group");
			// A letter's final send status is applied only when the broadcast belongs to this
			// conversation; the bubble is then rebuilt from the returned letter.
			if (plTemp.equals(plMessage)) {
				if (pl != null) {
					this.updateItemToPlListView(pl);
				}
				this.plMessage = plTemp;
			}
		} else if (action
				.equals("evvavia.action.pushed.one.personal.letter")) {
			PLMessage plTemp = intent.getParcelableExtra("pl_group");
			// A pushed letter is shown only when its group id matches this conversation; the group
			// object, which may carry a new title or members, is adopted as well.
			if (plTemp.getGroupId() == this.plMessage.getGroupId()) {
				addItemToPlListView(pl);
				this.plMessage = plTemp;
				setCenterTitle();
			}
		} else if (action.equals("evvavia.action.upload.qiniu")) {
			// The upload-finished broadcast is shared by voice and picture uploads. If a recording
			// is pending, its duration and file are sent and the flag is cleared. Otherwise
			// send(0, null) goes down the picture branch when addedTempImagelist is not empty.
			if (baudio) {
				send(mtime, mfile);
				baudio = false;
			} else {
				send(0, null);
			}
		}
	}

	/**
	 * 初始化UI、监听器等
	 */
	private void init() {
		// The launching Intent must carry the group under "pl_group", because setCenterTitle and
		// loadLatestHistory read it right away.
		plMessage = getIntent().getParcelableExtra("pl_group");
		edtContent = (EditText) findViewById(R.id.edt_content);
		llInputModeManager = (LinearLayout) findViewById(R.id.ll_change_mode);
		llInputModeManager.setOnClickListener(this);
		ivOperationModeSwitcher = (ImageView) findViewById(R.id.iv_opreation_mode_switcher);
		llKeyboardModule = (LinearLayout) findViewById(R.id.ll_mode_keyboard);
		activityRootView = findViewById(R.id.root_view);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_add_pic_from_camare).setOnClickListener(this);
		findViewById(R.id.tv_add_pic_from_filesys).setOnClickListener(this);
		btnSendPlus = (ImageButton) findViewById(R.id.btn_send_plus);
		btnSendPlus.setOnClickListener(this);
		llPlus = (LinearLayout) findViewById(R.id.ll_plus);
		llFocusIntercepter = (LinearLayout) findViewById(R.id.ll_focus_intercepter);
		edtContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus closes the "plus" attachment panel so the keyboard and the panel
				// do not show together; losing focus hides the soft keyboard.
				if (hasFocus) {
					llPlus.setVisibility(View.GONE);
					edtContent.setFocusable(true);
					edtContent.setFocusableInTouchMode(true);
					edtContent.requestFocus();
					edtContent.findFocus();
					istext = true;
				} else {
					istext = false;
					SoftInputUtil.hideSoftKeyboard(edtContent);
				}
			}
		});
		edtContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView paramTextView,
					int paramInt, KeyEvent paramKeyEvent) {
				// Returning true consumes the Done action, so pressing Done neither sends the
				// letter nor runs the editor's default Done handling.
				if (paramInt == EditorInfo.IME_ACTION_DONE) {
					return true;
				}
				return false;
			}
		});
		edtContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The send button replaces the plus button as soon as the field holds any
				// character, whitespace included.
				if (s.length() > 0) {
					btnSendPlus.setVisibility(View.GONE);
					btnSend.setVisibility(View.VISIBLE);
				} else {
					btnSendPlus.setVisibility(View.VISIBLE);
					btnSend.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		LinearLayout llShowMembers = (LinearLayout) findViewById(R.id.ll_show_members);
		tvCenterText = (TextView) findViewById(R.id.tv_header_center_text);
		setCenterTitle();
		llShowMembers.setOnClickListener(this);
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		pullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pulling down loads older letters and prepends them.
						loadMoreHistory(plMessage.getGroupId());
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}
				});
		pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(
				getResources().getDrawable(
						R.drawable.ic_progress_one));
		// Lets the user keep scrolling while the history load indicator is still showing.
		pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);
		scrollView = pullToRefreshScrollView.getRefreshableView();
		llContainer = (LinearLayout) findViewById(R.id.ll_container);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						activityRootView.getWindowVisibleDisplayFrame(r);
						// Height hidden by the keyboard: root height minus visible frame height.
						// Example: root 1920 px, visible frame 1120 px, difference 800 px; with
						// App.screenHeight 1920 the threshold is 480 px, so the keyboard counts as
						// shown.
						int heightDiff = activityRootView.getRootView()
								.getHeight() - (r.bottom - r.top);
						// the soft keyboard is considered shown when it covers more than a quarter of the screen
						if (heightDiff > App.screenHeight / 4) {
							// With text present, the send button is shown while the keyboard is
							// up, and the plus button comes back once the keyboard is hidden.
							if (edtContent.getText().toString().trim().length() > 0) {
								btnSend.setVisibility(View.VISIBLE);
								btnSendPlus.setVisibility(View.GONE);
							}
							int svHeight = scrollView.getHeight();
							int cHeight = scrollView.getChildAt(0).getHeight();
							// Scrolls so the newest bubble stays above the keyboard. Example:
							// content 3000 px in a 1200 px viewport scrolls to y 1800. When the
							// content fits, nothing scrolls.
							if (svHeight < cHeight) {
								scrollView.scrollTo(0, cHeight - svHeight);
							}
						} else {
							if (edtContent.getText().toString().trim().length() > 0) {
								btnSend.setVisibility(View.GONE);
								btnSendPlus.setVisibility(View.VISIBLE);
							}
						}
					}
				});
		// Starts the first load; views must already be bound, because onPostExecute renders into
		// llContainer.
		loadLatestHistory();
	}

	/**
	 * 第一次进入
	 */
	private void loadLatestHistory() {
		// Runs the database work off the UI thread and renders the result with LOAD_INIT.
		new EasyLocalTask<Void, List<BaseModel>>() {

			@Override
			protected void onPreExecute() {
				waitingView.show();
			};

			@Override
			protected List<BaseModel> doInBackground(Void... params) {
				int plGroupId = plMessage.getGroupId();
				// A one-to-one chat without a server group id (negative) is looked up locally by
				// its sorted member-id key. If a stored group exists, its id is used, so the
				// earlier history appears.
				if (plGroupId < 0 && plMessage.getType() == 1) {
					PLMessage plm = PLMsgGroupSqlHelper.getInstance(
							PersonalLetterListAct.this).getDualPlByMembers(
							genMemberIdsByUnderlineForDualGroup(plMessage
									.getMemberList()));
					if (plm != null) {
						plMessage = plm;
						plGroupId = plm.getGroupId();
					}
				}
				// The unread count is cleared in memory and in the database before the letters are
				// read.
				plMessage.setUnreadCount(0);
				PLMsgGroupSqlHelper.getInstance(PersonalLetterListAct.this)
						.resetUnreadCount(plGroupId);
				// Reads at most 20 letters for the first screen; older ones come in pages through
				// loadMoreHistory.
				List<BaseModel> bms = PLMsgSqlHelper.getInstance(
						PersonalLetterListAct.this).getPersonalLetters(
						plGroupId, 20);
				return bms;
			}

			@Override
			protected void onPostExecute(List<BaseModel> result) {
				super.onPostExecute(result);
				setPlListView(LOAD_INIT, result);
				waitingView.hide();
			};
		}.execute();
	}

	private void setCenterTitle() {
		// A type-1 chat shows a generic title until it has a group id, then the first listed
		// member's name; other types use the group title or the member names.
		if (plMessage.getType() == 1) {
			if (plMessage.getGroupId() < 0) {
				tvCenterText.setText(R.string.normal_chat);
			} else {
				tvCenterText.setText(plMessage.getMemberList().get(0)
						.getUserName());
			}
		} else {
			String title = plMessage.getTitle();
			// A missing title (none yet, or stored as the text "null") falls back to member names.
			if (title == null || title.equals("null")) {
				tvCenterText.setText(plMessage.getMembersNameString());
			} else {
				tvCenterText.setText(title);
			}
		}
	}

	/**
	 * 切换至键盘模式
	 */
	private void changeModeToKeyboard() {
		// The selected state of llInputModeManager records the mode: unselected means keyboard and
		// selected means voice. onClick reads it to toggle.
		llInputModeManager.setSelected(false);
		ivOperationModeSwitcher
				.setImageResource(R.drawable.btn_chat_mode_voice_selector);
		llKeyboardModule.setVisibility(View.VISIBLE);
		btnRecord.setVisibility(View.GONE);
	}

	/**
	 * 切换至语音模式
	 */
	private void changeModeToMike() {
		llInputModeManager.setSelected(true);
		ivOperationModeSwitcher
				.setImageResource(R.drawable.btn_chat_mode_keyboard_selector);
		llKeyboardModule.setVisibility(View.GONE);
		btnRecord.setVisibility(View.VISIBLE);
	}

	/**
	 * Binds the voice overlay views and wires the recorder to the press-and-hold record button; it
	 * must run before any mode switch, since btnRecord is set here.
	 */
	private void initRecordModule() {
		btnRecord = (Button) findViewById(R.id.btn_record);
		rlRecordModule = (RelativeLayout) findViewById(R.id.rl_record_module);
		llMikeView = (LinearLayout) findViewById(R.id.ll_record_mike_view);
		llCancelView = (LinearLayout) findViewById(R.id.ll_record_cancel_view);
		pbPrepareRecord = (ProgressBar) findViewById(R.id.pb_prepare_record);
		ivMike = (ImageView) findViewById(R.id.iv_mike);
		recorder = new ZYAudioRecorder();

		// An empty listener makes the overlay consume taps, so views beneath it are not triggered
		// while recording.
		rlRecordModule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		recorder.setRecorderListener(new ZYAudioRecorder.ZYRecorderListener() {
			@Override
			public void onUpdateMike(int voiceAmplitude) {
				updateMikeImage(voiceAmplitude);
			}

			@Override
			public void onRemindLeftTime(int leftTime) {
			}

			@Override
			public void onRecordFinished(int recordTime, File audioFile) {
				// A finished recording gets a unique key, the ".amr" type and its duration. Its
				// upload starts right away, and its JSON, duration and file are stored so
				// onFeedback can send the voice letter once the upload broadcast arrives.
				rlRecordModule.setVisibility(View.GONE);
				btnRecord.setBackgroundResource(R.drawable.btn_chat_send_nor);
				List<PersonalCircleFile> addedAttachments = new ArrayList<PersonalCircleFile>();
				PersonalCircleFile personalCircleFile = new PersonalCircleFile();
				personalCircleFile.setKey(StringUtility.getUniqueId());
				personalCircleFile.setType(".amr");
				personalCircleFile.setDuration(recordTime);
				personalCircleFile.setJson();
				mQiNiuUpload.upload(personalCircleFile.getKey(),
						audioFile.getAbsolutePath(), 1);
				addedAttachments.add(personalCircleFile);
				addedAudioListjosn = personalCircleFile.getJson();
				baudio = true;
				mtime = recordTime;
				mfile = audioFile;
			}
		});

		btnRecord.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The button's screen position is read on the first touch; later touches reuse the
				// stored value.
				if (!rangeHasInited) {
					initRecordBtnRange();
				}

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A press while already recording is ignored. Otherwise an upload token is
					// requested ahead of time, the overlay shows a preparing spinner, and any
					// voice playback is reset.
					if (!recorder.isRecording()) {
						mQiNiuUpload.setToken();
						cancelRecord = false;
						btnRecord.setText(R.string.up_finish_record);
						btnRecord
								.setBackgroundResource(R.drawable.btn_chat_send_pre);
						rlRecordModule.setVisibility(View.VISIBLE);
						pbPrepareRecord.setVisibility(View.VISIBLE);
						llMikeView.setVisibility(View.GONE);
						llCancelView.setVisibility(View.GONE);
						ZYAudioPlayer.getInstance().resetPlayer();

						// The recorder starts 500 ms after the press. If the finger lifted during
						// that wait, cancelRecord is already true and only the "too short" message
						// is shown.
						btnRecord.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (cancelRecord) {
									App.Logger.t(App.getAppContext(), R.string.record_duration_too_sort);
								} else {
									try {
										// If the start fails, the error is reported with a toast,
										// and the spinner is still swapped for the microphone view
										// below.
										recorder.startRecord();
									} catch (Exception e) {
										ToastUtil.showShortToast(
												PersonalLetterListAct.this,
												R.string.recode_fail);
										e.printStackTrace();
									}
									Handler mHandler = new Handler();
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											pbPrepareRecord
													.setVisibility(View.GONE);
											llMikeView
													.setVisibility(View.VISIBLE);
										}
									});
								}
							}
						}, 500);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					rlRecordModule.setVisibility(View.GONE);
					btnRecord.setBackgroundResource(R.drawable.btn_chat_send_nor);
					btnRecord.setText(R.string.down_start_record);

					// On release, a recording is cancelled when the finger is above the button's
					// top edge and stopped otherwise. Example: button top at y 1700; a release at
					// raw y 1500 cancels, and one at 1750 stops.
					if (recorder.isRecording()) {
						if (event.getRawY() < recordBtnRange[1]) {
							recorder.cancelRecord();
						} else {
							recorder.stopRecord();
						}
					} else {
						// If the recorder has not started yet, this flag stops the delayed start.
						if (!cancelRecord) {
							cancelRecord = true;
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// While recording, the overlay swaps between the microphone view and the
					// release-to-cancel view as the finger crosses the button's top edge.
					if (recorder.isRecording()) {
						if (event.getRawY() < recordBtnRange[1]) {
							llMikeView.setVisibility(View.GONE);
							llCancelView.setVisibility(View.VISIBLE);
						} else {
							llMikeView.setVisibility(View.VISIBLE);
							llCancelView.setVisibility(View.GONE);
						}
					}
					break;
				default:
					break;
				}
				// Consuming every event keeps MOVE and UP events coming to this button.
				return true;
			}
		});
	}

	private void initRecordBtnRange() {
		// getLocationOnScreen writes the x and y of the button's top-left corner into the
		// two-element array.
		btnRecord.getLocationOnScreen(recordBtnRange);
		rangeHasInited = true;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_back:
			// Leaving a conversation with no last letter just closes the screen. Otherwise the
			// group, with its unread count set to zero, is returned as the result and broadcast
			// under two extra keys so the message list can refresh.
			if (plMessage.getLastMessage() == null) {
				this.finishWithAnim();
			} else {
				intent = new Intent(
						"evvavia.action.refresh.message.list");
				this.plMessage.setUnreadCount(0);
				intent.putExtra("pl_group", this.plMessage);
				intent.putExtra("plMessage", this.plMessage);
				setResult(RESULT_OK, intent);
				sendBroadcast(intent);
				this.finishWithAnim();

			}
			break;
		case R.id.btn_send:
			// Empty input only shows a prompt; send(0, null) takes the text branch when no picture
			// is pending.
			if (StringUtil.isEmpty(edtContent.getText().toString())) {
				App.Logger.t(this, R.string.please_input_content);
			} else {
				edtContent.setFocusable(true);
				send(0, null);
			}
			break;
		case R.id.ll_show_members:
			Intent i = new Intent(this, PlMessageMembersAct.class);
			i.putExtra("pl_group", plMessage);
			Organization org = new Organization(plMessage.getOrgId(),
					plMessage.getOrgName());
			i.putExtra("organization", org);
			ActivityUtil.startActivity(this, i);
			break;
		case R.id.ll_change_mode:
			// Toggles the mode from the selected flag. Back in keyboard mode the editor gets focus
			// and the keyboard opens; in voice mode the plus panel is closed.
			if (v.isSelected()) {
				changeModeToKeyboard();
				edtContent.requestFocus();
				SoftInputUtil.showSoftKeyboard(edtContent);
			} else {
				changeModeToMike();
				if (llPlus.getVisibility() == View.VISIBLE) {
					llPlus.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.btn_send_plus:
			// 切换
			if (btnRecord.getVisibility() == View.VISIBLE
					&& llPlus.getVisibility() == View.GONE) {
				changeModeToKeyboard();
			}
			// With the editor focused, the panel opens and focus moves to llFocusIntercepter; the
			// editor's focus listener then hides the keyboard. Otherwise the panel toggles, and
			// closing it reopens the keyboard.
			if (edtContent.isFocused()) {
				llPlus.setVisibility(View.VISIBLE);
				llFocusIntercepter.requestFocus();
			} else {
				if (llPlus.getVisibility() == View.GONE) {
					llPlus.setVisibility(View.VISIBLE);
				} else {
					llPlus.setVisibility(View.GONE);
					edtContent.requestFocus();
					SoftInputUtil.showSoftKeyboard(edtContent);
				}
			}
			break;
		case R.id.tv_add_pic_from_camare:
			// The upload token is requested before the picker opens, so it is ready when
			// onActivityResult starts the upload.
			mQiNiuUpload.setToken();
			curCameraImage = SelectPictureUtil
					.selectPicFromCamera(PersonalLetterListAct.this);
			llPlus.setVisibility(View.GONE);
			break;
		case R.id.tv_add_pic_from_filesys:
			mQiNiuUpload.setToken();
			SelectPictureUtil.selectPicFromSdCard(PersonalLetterListAct.this,
					null);
			llPlus.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press closes an open plus panel. The next one behaves like the back
		// button, but finishes without the exit animation.
		if (llPlus.getVisibility() == View.VISIBLE) {
			llPlus.setVisibility(View.GONE);
		} else {
			if (plMessage.getLastMessage() == null) {
				this.finishWithAnim();
			} else {
				Intent intent = null;
				intent = new Intent(
						"evvavia.action.refresh.message.list");
				this.plMessage.setUnreadCount(0);
				intent.putExtra("pl_group", this.plMessage);
				intent.putExtra("plMessage", this.plMessage);
				setResult(RESULT_OK, intent);
				sendBroadcast(intent);
				this.finish();

			}
		}
	}

	@Override
	protected void onDestroy() {
		// Announces the close, cancels any running load or send task, and tells the job service
		// this screen is gone before unbinding.
		super.onDestroy();
		// 发送广播
		sendBroadcast(new Intent("action.on.close.pl.act"));
		// cancel handling asyncTask(if has)
		if (getPersonalLettersTask != null)
			getPersonalLettersTask.cancel(true);
		// cancel handling asyncTask(if has)
		if (sendTask != null)
			sendTask.cancel(true);
		bgJobService.setPersonalLetterListActAlive(false);
		this.unbindService(bgJobServiceConn);
	}

	/**
	 * On connection, stores the job service and marks this screen alive in it; onDestroy reverses
	 * both steps.
	 */
	ServiceConnection bgJobServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			BackgroundJobService.BackgroundJobBinder binder = (BackgroundJobService.BackgroundJobBinder) service;
			bgJobService = binder.getBackgroundJobService();
			bgJobService.setPersonalLetterListActAlive(true);
		}
	};

	/**
	 * 加载历史纪录
	 */
	private void loadMoreHistory(final int plGroupId) {
		// Loads one page of older letters. With nothing shown it reads the latest 20; otherwise it
		// passes the mtime of plList's first (oldest) letter as the cursor for the next 20.
		getPersonalLettersTask = new BizDataAsyncTask<List<BaseModel>>() {
			protected List<BaseModel> doExecute() throws ZYException,
					BizFailure {
				PLMsgSqlHelper helper = PLMsgSqlHelper
						.getInstance(PersonalLetterListAct.this);
				int size = plList.size();
				List<BaseModel> bms = null;
				if (size == 0) {
					bms = helper.getPersonalLetters(plGroupId, 20);
				} else {
					PersonalLetter pl = (PersonalLetter) plList.get(0);
					bms = helper.getPersonalLetters(plGroupId, pl.getMtime(), 20);
				}
				if (bms.size() > 0) {

				}
				return bms;
			};

			// Older letters are prepended with LOAD_HISTORY.
			protected void onExecuteSucceeded(List<BaseModel> result) {
				setPlListView(LOAD_HISTORY, result);
			};

			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Ends the pull-to-refresh indicator once the task has finished.
				pullToRefreshScrollView.onRefreshComplete();
			};

		};
		getPersonalLettersTask.execute();
	}

	/**
	 * 更新chatting的UI
	 * 
	 * @param operate
	 *            更新类型：初始化/历史纪录/时间轮询
	 * @param pls
	 *            数据
	 */
	private void setPlListView(int operate, List<BaseModel> pls) {
		// LOAD_INIT replaces the models and views. Type-2 letters become plain tip views without
		// the letter tag, and the rest become bubbles through genOnePLView.
		if (operate == LOAD_INIT) {
			plList.clear();
			plList.addAll(pls);
			llContainer.removeAllViews();
			for (BaseModel baseModel : plList) {
				PersonalLetter pl = (PersonalLetter) baseModel;

				if (pl.getType() == 2) {
					View tipView = View.inflate(this, R.layout.pl_msg_tip_view,
							null);
					TextView tvTip = (TextView) tipView
							.findViewById(R.id.tv_tip_content);
					tvTip.setText(pl.getContent());
					llContainer.addView(tipView);
				} else {
					llContainer.addView(genOnePLView(pl));
				}
			}
			// The scroll to the bottom is posted so it runs after the new children are laid out
			// and the content height is known.
			activityRootView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(View.FOCUS_DOWN);
				}
			});
		} else if (operate == LOAD_HISTORY) {
			View lastView = null;
			// The second child is remembered before the insert, so the view can be kept on what
			// the user was reading.
			if (llContainer.getChildCount() > 1) {
				lastView = llContainer.getChildAt(1);
			}
			plList.addAll(0, pls);
			// Each view is inserted at index 0 from the last element back, so the final order
			// matches pls. Example: [A, B, C] inserts C, then B, then A, giving A, B, C ahead of
			// the existing views.
			for (int i = pls.size() - 1; i >= 0; i--) {
				PersonalLetter pl = (PersonalLetter) pls.get(i);

				if (pl.getType() == 2) {
					View tipView = View.inflate(this, R.layout.pl_msg_tip_view,
							null);
					TextView tvTip = (TextView) tipView
							.findViewById(R.id.tv_tip_content);
					tvTip.setText(pl.getContent());
					llContainer.addView(tipView, 0);
				} else {
					llContainer.addView(genOnePLView(pl), 0);
				}
			}
			// Asks the scroll view to bring the remembered child into view after the prepend.
			if (lastView != null) {
				scrollView.requestChildFocus(llContainer, lastView);
			}
		} else {// 轮询
			llContainer.getMeasuredHeight();

			// Append branch: each letter is followed by a view showing its mtime through
			// DatetimeUtil.
			plList.addAll(pls);
			for (BaseModel baseModel : pls) {
				PersonalLetter pl = (PersonalLetter) baseModel;

				View view = View.inflate(this, R.layout.pl_msg_time_view, null);
				TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
				tvTime.setText(DatetimeUtil.convertDateTime(pl.getMtime()));

				if (pl.getType() == 2) {
					View tipView = View.inflate(this, R.layout.pl_msg_tip_view,
							null);
					TextView tvTip = (TextView) tipView
							.findViewById(R.id.tv_tip_content);
					tvTip.setText(pl.getContent());
					llContainer.addView(tipView);
				} else {
					llContainer.addView(genOnePLView(pl));
				}
				llContainer.addView(view);
			}
		}
	}

	// ===================================产生新的对话UI===============================

	/**
	 * 产生一个新的对话UI
	 * 
	 * @param pl
	 *            私信
	 * @return plView，泡泡view
	 */
	private View genOnePLView(PersonalLetter pl) {
		edtContent.setFocusable(true);
		// A letter whose sender id equals the current user's id is drawn on the right, any other
		// on the left; the bubble is tagged with its letter for later lookup.
		View plView = null;
		if (pl.getFromUid() == App.getCurrentUser().getId()) {
			plView = genOneRightPlView(pl);
		} else {
			plView = genOneLeftPlView(pl);
		}
		plView.setTag(TAG_PERSONAL_LETTER_OBJECT, pl);
		return plView;
	}

	/**
	 * （右边）自己发送的消息
	 * 
	 * @param pl
	 *            私信
	 * @return 泡泡view
	 */
	@SuppressLint({ "InlinedApi", "SimpleDateFormat" })
	private View genOneRightPlView(final PersonalLetter pl) {
		// Builds the user's own bubble. Send status 2 shows the sending spinner, 1 shows a
		// tappable failure icon that leads to resend, and 0 keeps both as INVISIBLE so the bubble
		// keeps its spacing.
		LinearLayout item = (LinearLayout) View.inflate(this,
				R.layout.pl_list_item_right, null);
		edtContent.setFocusable(true);
		ImageView ivAvatar = (ImageView) item.findViewById(R.id.iv_avatar);
		TextView tvName = (TextView) item.findViewById(R.id.tv_name);
		TextView tvMtime = (TextView) item.findViewById(R.id.tv_mtime);
		LinearLayout llPlRight = (LinearLayout) item
				.findViewById(R.id.ll_pl_right);
		LinearLayout llContentContainer = (LinearLayout) View.inflate(this,
				R.layout.pl_right_content_container, null);
		ProgressBar prgSendingPl = (ProgressBar) llContentContainer
				.findViewById(R.id.prg_sending_pl);
		ImageView ivSendFailure = (ImageView) llContentContainer
				.findViewById(R.id.iv_send_failuer);
		int sendStatus = pl.getSendStatus();
		if (sendStatus == 2) {
			prgSendingPl.setVisibility(View.VISIBLE);
			ivSendFailure.setVisibility(View.GONE);
		} else if (sendStatus == 1) {
			prgSendingPl.setVisibility(View.GONE);
			ivSendFailure.setVisibility(View.VISIBLE);
			ivSendFailure.setTag(pl);
			ivSendFailure.setOnClickListener(onSendingNGListener);
		} else if (sendStatus == 0) {
			prgSendingPl.setVisibility(View.INVISIBLE);
			ivSendFailure.setVisibility(View.INVISIBLE);
		}
		TextView tvContent = (TextView) llContentContainer
				.findViewById(R.id.tv_content);
		Button btnShowDetail = (Button) llContentContainer
				.findViewById(R.id.btn_show_detail);
		final SharedSource ss = pl.getSharedSource();
		// The detail button appears only for a letter with a shared source or a getSinaWeiboUrl
		// value. The URL takes precedence and opens WebAct, otherwise showDetail opens the source
		// by its type.
		if (ss == null && pl.getSinaWeiboUrl() == null) {
			btnShowDetail.setVisibility(View.GONE);
		} else {
			btnShowDetail.setVisibility(View.VISIBLE);
			if (pl.getSinaWeiboUrl() != null) {
				btnShowDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(PersonalLetterListAct.this,
								WebAct.class);
						i.putExtra("url", pl.getSinaWeiboUrl());
						ActivityUtil.startActivity(PersonalLetterListAct.this,
								i);
					}
				});
			} else {
				btnShowDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDetail(ss.getSourceId(), ss.getSourceType());
					}
				});
			}
		}
		BetterHorizontalScrollView hsAttachPicContainer = (BetterHorizontalScrollView) llContentContainer
				.findViewById(R.id.hs_attach_pic_container);
		LinearLayout llAttachFileContainer = (LinearLayout) llContentContainer
				.findViewById(R.id.ll_attach_file_container);
		ImageHolder.setAvatar(ivAvatar, pl.getFromFace());
		ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonOperation.showUserInfo(pl.getFromUid(), pl.getFromUname(),
						PersonalLetterListAct.this);
			}
		});
		tvName.setText(pl.getFromUname());
		// mtime is in seconds; multiplying by 1000L gives long milliseconds, because in int
		// arithmetic any mtime above 2147483 would overflow.
		tvMtime.setText(new SimpleDateFormat("MM-dd HH:mm").format(pl.getMtime() * 1000L));
		String content = pl.getContent();

		int contentContainerWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
		ZYAudio audio = pl.getAudio();
		// Voice letter: the text view is hidden, and the audio module shows the duration followed
		// by a double-quote mark.
		if (audio != null) {
			tvContent.setVisibility(View.GONE);
			RelativeLayout rlAudioModule;
			ImageView ivStartPlay;
			RotatableImageView ivLoading;
			AudioPlayingImageView ivPlaying;
			TextView tvAudioDuration;
			rlAudioModule = (RelativeLayout) llContentContainer
					.findViewById(R.id.rl_audio_module);
			ivStartPlay = (ImageView) llContentContainer
					.findViewById(R.id.iv_start_play);
			ivLoading = (RotatableImageView) llContentContainer
					.findViewById(R.id.iv_loading);
			ivPlaying = (AudioPlayingImageView) llContentContainer
					.findViewById(R.id.iv_audio_playing);
			ivPlaying.init(AudioPlayingImageView.RTL);
			tvAudioDuration = (TextView) llContentContainer
					.findViewById(R.id.tv_audio_durantion);
			rlAudioModule.setVisibility(View.VISIBLE);
			tvAudioDuration.setText(audio.getDuration() + "\"");
			// The tags give onAudioClicklistener the audio and the three indicator views of this
			// bubble.
			rlAudioModule.setTag(TAG_AUDIO_OBJECT, audio);
			rlAudioModule.setTag(TAG_START_PLAY_IMAGE_VIEW, ivStartPlay);
			rlAudioModule.setTag(TAG_PLAYING_IMAGE_VIEW, ivPlaying);
			rlAudioModule.setTag(TAG_AUDIO_LOADING_IMAGE_IVEW, ivLoading);
			rlAudioModule.setTag(TAG_AUDIO_OBJECT, audio);

			// While the letter is still sending (status 2), tapping the audio does nothing.
			if (sendStatus == 2) {
				rlAudioModule.setOnClickListener(null);
			} else {
				rlAudioModule.setOnClickListener(onAudioClicklistener);
			}
			// Bubble width grows linearly with duration. Example: screen 1080 px at density 3
			// gives MIN 279 and MAX 882 px, step about 10.05, so a 10-second clip is about 379 px
			// and a 60-second one reaches MAX.
			contentContainerWidth = (int) (MIN_AUDIO_VIEW_WIDTH + audioViewWidthStep
					* audio.getDuration());
		} else {
			// Text equal to the "pic" string is placeholder content for picture letters, so it is
			// hidden and content becomes "" for the width sum below.
			if (!StringUtil.isEmpty(content)
					&& !content.equals(getString(R.string.pic))) {
				tvContent.setText(content);
				final String content1 = tvContent.getText().toString();
				tvContent.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						WeiboMoreOperationUtil.copyDialog(
								PersonalLetterListAct.this, content1);
						return true;
					}
				});
			} else {
				tvContent.setVisibility(View.GONE);
				content = "";
			}
		}

		// handle attach pics
		int size = pl.getAttachPictures().size();
		if (size > 0) {
			hsAttachPicContainer.setVisibility(View.VISIBLE);
			setAttachPicView(hsAttachPicContainer, pl);
			int imageSize = this.getResources().getDimensionPixelSize(
					R.dimen.attach_pic_size);
			// Pictures sit side by side with 10dp gaps plus 54dp of padding. Example: 240 px
			// pictures at density 3, three of them: 240 + 270 * 2 + 162 = 942 px.
			int imageWidth = imageSize + (imageSize + DensityUtil.dip2px(this,
					10))
					* (size - 1) + DensityUtil.dip2px(this, 54);
			// Text width is estimated at 14dp per trimmed character plus 54dp; 5 characters at
			// density 3 give (54 + 70) * 3 = 372 px.
			int textWidth = DensityUtil.dip2px(this, (54 + content.trim()
					.length() * 14));
			int width = imageWidth > textWidth ? imageWidth : textWidth;
			int contentContainerMaxWidth = (int) MAX_AUDIO_VIEW_WIDTH;

			// The larger estimate is used, capped at MAX_AUDIO_VIEW_WIDTH; the 942 px example
			// above is cut to 882 px on a 1080 px screen.
			if (width > contentContainerMaxWidth) {
				contentContainerWidth = contentContainerMaxWidth;
			} else {
				contentContainerWidth = width;
			}
		} else {
			// 没有附件图片则隐藏
			hsAttachPicContainer.setVisibility(View.GONE);
		}

		// handling attach files
		if (pl.getAttachFiles().size() > 0) {
			llAttachFileContainer.setVisibility(View.VISIBLE);
			setAttachFileView(llAttachFileContainer, pl.getAttachFiles());
			// Attached files make the bubble full width, overriding any width set above.
			contentContainerWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			llAttachFileContainer.setVisibility(View.GONE);
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				contentContainerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		llContentContainer.setLayoutParams(lp);
		llPlRight.addView(llContentContainer);
		return item;
	}

	/**
	 * （左边）对方的消息
	 * 
	 * @param pl
	 *            私信
	 * @return 泡泡view
	 */
	@SuppressLint({ "InlinedApi", "SimpleDateFormat" })
	private View genOneLeftPlView(final PersonalLetter pl) {
		// Builds a bubble for another member's letter. It follows the right-hand layout, but has
		// no send-status views, lets the audio play at all times, and uses the LEFT_ width
		// constants and 26dp padding.
		LinearLayout item = (LinearLayout) View.inflate(this,
				R.layout.pl_list_item_left, null);
		ImageView ivAvatar = (ImageView) item.findViewById(R.id.iv_avatar);
		TextView tvName = (TextView) item.findViewById(R.id.tv_name);
		TextView tvMtime = (TextView) item.findViewById(R.id.tv_mtime);
		LinearLayout llPlLeft = (LinearLayout) item
				.findViewById(R.id.ll_pl_left);
		LinearLayout llContentContainer = (LinearLayout) View.inflate(this,
				R.layout.pl_left_content_container, null);
		TextView tvContent = (TextView) llContentContainer
				.findViewById(R.id.tv_content);

		Button btnShowDetail = (Button) llContentContainer
				.findViewById(R.id.btn_show_detail);
		final SharedSource ss = pl.getSharedSource();
		if (ss == null && pl.getSinaWeiboUrl() == null) {
			btnShowDetail.setVisibility(View.GONE);
		} else {
			btnShowDetail.setVisibility(View.VISIBLE);
			if (pl.getSinaWeiboUrl() != null) {
				btnShowDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(PersonalLetterListAct.this,
								WebAct.class);
						i.putExtra("url", pl.getSinaWeiboUrl());
						ActivityUtil.startActivity(PersonalLetterListAct.this,
								i);
					}
				});
			} else {
				btnShowDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDetail(ss.getSourceId(), ss.getSourceType());
					}
				});
			}
		}
		BetterHorizontalScrollView hsAttachPicContainer = (BetterHorizontalScrollView) llContentContainer
				.findViewById(R.id.hs_attach_pic_container);
		LinearLayout llAttachFileContainer = (LinearLayout) llContentContainer
				.findViewById(R.id.ll_attach_file_container);

		ImageHolder.setAvatar(ivAvatar, pl.getFromFace());
		ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonOperation.showUserInfo(pl.getFromUid(), pl.getFromUname(),
						PersonalLetterListAct.this);
			}
		});
		tvName.setText(pl.getFromUname());
		tvMtime.setText(new SimpleDateFormat("MM-dd HH:mm").format(pl.getMtime() * 1000L));
		String content = pl.getContent();

		int contentContainerWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
		ZYAudio audio = pl.getAudio();
		if (audio != null) {
			tvContent.setVisibility(View.GONE);
			RelativeLayout rlAudioModule;
			ImageView ivStartPlay;
			RotatableImageView ivLoading;
			AudioPlayingImageView ivPlaying;
			TextView tvAudioDuration;
			rlAudioModule = (RelativeLayout) llContentContainer
					.findViewById(R.id.rl_audio_module);
			ivStartPlay = (ImageView) llContentContainer
					.findViewById(R.id.iv_start_play);
			ivLoading = (RotatableImageView) llContentContainer
					.findViewById(R.id.iv_loading);
			ivPlaying = (AudioPlayingImageView) llContentContainer
					.findViewById(R.id.iv_audio_playing);
			ivPlaying.init(AudioPlayingImageView.LTR);
			tvAudioDuration = (TextView) llContentContainer
					.findViewById(R.id.tv_audio_durantion);
			rlAudioModule.setVisibility(View.VISIBLE);
			tvAudioDuration.setText(audio.getDuration() + "\"");
			rlAudioModule.setTag(TAG_AUDIO_OBJECT, audio);
			rlAudioModule.setTag(TAG_START_PLAY_IMAGE_VIEW, ivStartPlay);
			rlAudioModule.setTag(TAG_PLAYING_IMAGE_VIEW, ivPlaying);
			rlAudioModule.setTag(TAG_AUDIO_LOADING_IMAGE_IVEW, ivLoading);
			rlAudioModule.setTag(TAG_AUDIO_OBJECT, audio);
			rlAudioModule.setOnClickListener(onAudioClicklistener);
			contentContainerWidth = (int) (LEFT_MIN_AUDIO_VIEW_WIDTH + leftAudioViewWidthStep
					* audio.getDuration());
		} else {
			if (!StringUtil.isEmpty(content)
					&& !content.equals(getString(R.string.pic))) {
				tvContent.setText(content);
				final String content1 = tvContent.getText().toString();
				tvContent.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {

						WeiboMoreOperationUtil.copyDialog(
								PersonalLetterListAct.this, content1);
						return true;
					}
				});
			} else {

				tvContent.setVisibility(View.GONE);
				content = "";
			}

		}

		// handle attach pics
		int size = pl.getAttachPictures().size();
		if (size > 0) {
			hsAttachPicContainer.setVisibility(View.VISIBLE);
			setAttachPicView(hsAttachPicContainer, pl);
			int imageSize = this.getResources().getDimensionPixelSize(
					R.dimen.attach_pic_size);
			int imageWidth = imageSize + (imageSize + DensityUtil.dip2px(this,
					10))
					* (size - 1) + DensityUtil.dip2px(this, 26);
			int textWidth = DensityUtil.dip2px(this, (26 + content.trim()
					.length() * 14));
			int width = imageWidth > textWidth ? imageWidth : textWidth;
			// The cap here is screen width minus 113dp. A wider estimate makes the bubble
			// MATCH_PARENT rather than clamping it to the cap.
			int contentContainerMaxWidth = App.screenWidth
					- DensityUtil.dip2px(this, 113);

			if (width > contentContainerMaxWidth) {
				contentContainerWidth = ViewGroup.LayoutParams.MATCH_PARENT;
			} else {
				contentContainerWidth = width;
			}
		} else {
			// 没有附件图片则隐藏
			hsAttachPicContainer.setVisibility(View.GONE);
		}

		// handling attach files
		if (pl.getAttachFiles().size() > 0) {
			llAttachFileContainer.setVisibility(View.VISIBLE);
			llAttachFileContainer.setVisibility(View.VISIBLE);
			setAttachFileView(llAttachFileContainer, pl.getAttachFiles());
			contentContainerWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			llAttachFileContainer.setVisibility(View.GONE);
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				contentContainerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		llContentContainer.setLayoutParams(lp);
		llPlLeft.addView(llContentContainer);
		return item;
	}

	/**
	 * Opens the detail screen for a shared source by its type code, passing the source id as "id".
	 * Codes 10 and 11 both open the supply-demand screen and differ only in "from"; any other code
	 * opens nothing.
	 */
	private void showDetail(int relevancy, int relType) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("id", relevancy);
		switch (relType) {
		case 9:// 招聘
			intent.setClass(PersonalLetterListAct.this,
					RecruitmentDetailAct.class);
			intent.putExtras(b);
			ActivityUtil.startActivity(this, intent);
			break;
		case 10:
			intent.setClass(PersonalLetterListAct.this,
					SupplyDemandDetailAct.class);
			b.putInt("from", SupplyDemand.SupplyDemandType.SUPPLY.getVal());
			intent.putExtras(b);
			ActivityUtil.startActivity(this, intent);
			break;
		case 11:
			intent.setClass(PersonalLetterListAct.this,
					SupplyDemandDetailAct.class);
			b.putInt("from", SupplyDemand.SupplyDemandType.DEMAND.getVal());
			intent.putExtras(b);
			ActivityUtil.startActivity(this, intent);
			break;
		case 12:
			intent.setClass(PersonalLetterListAct.this,
					ActivityDetailAct.class);
			intent.putExtras(b);
			ActivityUtil.startActivity(this, intent);
			break;
		case 13:
			intent.setClass(PersonalLetterListAct.this, PolicyDetailAct.class);
			intent.putExtras(b);
			ActivityUtil.startActivity(this, intent);
			break;
		}
	}

	// ===================================附件===============================

	/**
	 * 设置私信的附件
	 * 
	 * @param container
	 *            布局里的LinearLayout
	 * @param files
	 *            文件
	 */
	private void setAttachFileView(LinearLayout container,
			List<AttachFile> files) {
		// Adds one full-width row per file, tagged with its AttachFile so a tap starts the
		// download.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		for (AttachFile attachFile : files) {
			View item = View.inflate(this, R.layout.attach_file_item_in_message,
					null);
			TextView tvName = (TextView) item.findViewById(R.id.tv_file_name);
			TextView tvSize = (TextView) item.findViewById(R.id.tv_file_size);
			tvName.setText(attachFile.getName());
			tvSize.setText(attachFile.getSize());
			item.setTag(attachFile);
			item.setOnClickListener(onAttachFileClickListener);
			container.addView(item, lp);
		}
	}

	/**
	 * 设置私信的附图
	 * 
	 * @param attachPicModule
	 *            布局里的BetterHorizontalScrollView
	 * @param pl
	 *            personalLetter
	 */
	private void setAttachPicView(View attachPicModule, PersonalLetter pl) {
		// Rebuilds the thumbnail strip: the first image has no left margin and the rest get 10dp.
		// Each image carries its index, the picture list and the message id as tags.
		ArrayList<AttachPic> pics = pl.getAttachPictures();
		LinearLayout llImageContainer = (LinearLayout) attachPicModule
				.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();

		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		imageLp.setMargins(DensityUtil.dip2px(this, 10), 0, 0, 0);
		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		firstImageLp.setMargins(0, 0, 0, 0);

		int size = pics.size();
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			imageView.setTag(ATTACH_PIC_INDEX_TAG, i);
			imageView.setTag(ATTACH_PIC_LISTENER_TAG, pics);
			imageView.setTag(ATTACH_PIC_LIST_TAG, pl.getMessageId());
			// Only letters with send status 0 open the gallery on tap; images in sending or failed
			// letters do not react.
			if (pl.getSendStatus() == 0) {
				imageView.setOnClickListener(onAttachPicClickListener);
			} else {
				imageView.setOnClickListener(null);
			}

			// A default image shows until ImageHolder loads the thumbnail from the URL.
			imageView.setImageResource(R.drawable.default_attach_image);
			if (i == 0) {
				llImageContainer.addView(imageView, firstImageLp);
			} else {
				llImageContainer.addView(imageView, imageLp);
			}
			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbUrl());
		}
	}

	/**
	 * Wraps each pending image's local path as an AttachPic, passing the same path for all three
	 * constructor arguments, so the new bubble can show the picked files.
	 */
	private ArrayList<AttachPic> genAttachPics() {
		ArrayList<AttachPic> pictures = new ArrayList<AttachPic>();
		for (ImageInFolder image : this.addedTempImagelist) {
			String imagePath = image.getPath();
			AttachPic pic = new AttachPic(imagePath, imagePath, imagePath);
			pictures.add(pic);
		}
		return pictures;
	}

	// ===================================发送===============================
	/**
	 * 添加数据至bgJob
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void send(int audioDuration, File audioFile) {
		// Builds a letter from the pending audio, pictures or text and hands it to the job
		// service. A group-type (2) chat refuses when the current user is not a member, and any
		// chat refuses when it has no members.
		ArrayList<User> members = plMessage.getMemberList();
		if (plMessage.getType() == 2
				&& members.indexOf(App.getCurrentUser()) == -1) {
			SoftInputUtil.hideSoftKeyboard(edtContent);
			App.Logger.t(this, R.string.you_are_not_in_this_pl_group);
			return;
		}

		if (members.size() < 1) {
			SoftInputUtil.hideSoftKeyboard(edtContent);
			App.Logger.t(this, R.string.please_choose_dialog_members);
			return;
		}

		int plGroupId = plMessage.getGroupId();
		// A one-to-one chat without a group id gets its "_"-joined sorted member-id key, the same
		// key loadLatestHistory uses to find it locally.
		if (plGroupId < 0 && plMessage.getType() == 1) {
			plMessage.setMemberIds(genMemberIdsByUnderlineForDualGroup(members));
		}

		final PersonalLetter pl = new PersonalLetter();
		final PersonalLetterBackgroundJob<BaseModel> plBgJob = new PersonalLetterBackgroundJob<BaseModel>();
		PersonalLetterJobParam param = new PersonalLetterJobParam();
		param.setOrgId(plMessage.getOrgId());
		param.setToUids(genSelectedUidsString());
		param.setPl(pl);
		param.setPlGroup(plMessage);

		plBgJob.setParam(param);
		plBgJob.setJobTimeMillis(System.currentTimeMillis());

		// A negative group id is sent as job target 1 and stamps the group's modify time; an
		// existing group uses target 2.
		if (plGroupId < 0) {
			// 新对话的组
			plMessage.setModifyTime((int) (System.currentTimeMillis() / 1000));
			// 目标：新对话的组
			plBgJob.setJobTarget(1);
		} else {
			// 已存在的对话的组
			plBgJob.setJobTarget(2);
		}

		// The letter gets a negative id from genMinusUniqueId, stored as both message id and cache
		// id, and status 2 so its bubble shows the sending spinner.
		int plId = StringUtil.genMinusUniqueId();
		pl.setListId(plGroupId);
		pl.setMessageId(plId);
		pl.setCacheMessageId(plId);
		User user = App.getCurrentUser();
		pl.setFromUid(user.getId());
		pl.setFromFace(user.getFace());
		pl.setFromUname(user.getUserName());
		pl.setType(1);
		pl.setMtime((int) (System.currentTimeMillis() / 1000));
		pl.setSendStatus(2);
		// Content priority: a recorded audio file first, then pending pictures with their upload
		// JSON, and otherwise the trimmed editor text.
		if (audioFile != null) {
			ZYAudio audio = new ZYAudio();
			audio.setDuration(audioDuration);
			audio.setAudioUrl(audioFile.getAbsolutePath());
			audio.setFileName(audioFile.getName());
			pl.setAudio(audio);
			pl.setContent(getString(R.string.voice));
			pl.setAddedAudioListjosn(addedAudioListjosn);
		} else if (addedTempImagelist.size() > 0) {
			// 添加图片
			pl.setAttachPictures(genAttachPics());
			pl.setContent(getString(R.string.pic));
			// 设置图片json字符串
			pl.setAddedPicListjson(addedPicListjson);
		} else {
			pl.setContent(edtContent.getText().toString().trim());
			ifText = true;
		}
		// The group's last letter is set and a "sending" broadcast goes out before the job is
		// submitted; then the input and pending pictures are cleared and the bubble is appended.
		plMessage.setLastMessage(pl);
		Intent intent = new Intent(
				"evvavia.action.personal_letter_sending");
		intent.putExtra("pl_group", plMessage);
		sendBroadcast(intent);
		bgJobService.submitPersonalLetterJob(plBgJob);
		edtContent.setText("");
		addedImageList.clear();
		addedTempImagelist.clear();
		addItemToPlListView(pl);
	}

	/**
	 * Applies the same membership check as send, then asks for confirmation. Cancelling re-enables
	 * the failure icon that onSendingNGListener disabled.
	 */
	private void resend(final PersonalLetter pl, final View v) {
		ArrayList<User> members = plMessage.getMemberList();
		if (plMessage.getType() == 2
				&& members.indexOf(App.getCurrentUser()) == -1) {
			SoftInputUtil.hideSoftKeyboard(edtContent);
			App.Logger.t(this, R.string.you_are_not_in_this_pl_group);
			return;
		}
		new PromptOkCancel(this) {
			protected void onOk() {
				doResend(pl);
			};

			protected void onCancel() {
				v.setEnabled(true);
			}
		}.show(R.string.prompt, R.string.confirm_resend_message);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void doResend(PersonalLetter pl) {
		final PersonalLetterBackgroundJob<BaseModel> plBgJob = new PersonalLetterBackgroundJob<BaseModel>();
		PersonalLetterJobParam param = new PersonalLetterJobParam();
		int plGroupId = plMessage.getGroupId();
		pl.setListId(plGroupId);
		param.setOrgId(plMessage.getOrgId());
		param.setToUids(genSelectedUidsString());
		param.setPl(pl);
		param.setPlGroup(plMessage);

		plBgJob.setParam(param);
		plBgJob.setJobTimeMillis(System.currentTimeMillis());

		if (plGroupId < 0) {
			// 新对话的组
			plMessage.setModifyTime((int) (System.currentTimeMillis() / 1000));
			// 目标：新对话的组
			plBgJob.setJobTarget(1);
		} else {
			// 已存在的对话的组
			plBgJob.setJobTarget(2);
		}

		pl.setMtime((int) (System.currentTimeMillis() / 1000));
		pl.setSendStatus(2);
		plMessage.setLastMessage(pl);

		Intent intent = new Intent(
				"evvavia.action.personal_letter_sending");
		intent.putExtra("pl_group", plMessage);
		sendBroadcast(intent);

		bgJobService.submitPersonalLetterJob(plBgJob);
		updateItemToPlListView(pl);
	}

	/**
	 * 仅为1v1生成IDs字符串（中间加入“_”）
	 * 
	 * @param members
	 *            成员数组
	 * @return IDs，如：”100004_168002“
	 */
	private String genMemberIdsByUnderlineForDualGroup(List<User> members) {
		// Adds the current user to the members, sorts by id ascending and joins the ids with "_".
		// Example: members with ids 30 and 7 and current user 12 give "_7_12_30", and substring(1)
		// returns "7_12_30".
		List<User> toUsers = new ArrayList<User>();
		toUsers.addAll(members);
		toUsers.add(App.getCurrentUser());
		Collections.sort(toUsers, new Comparator<User>() {
			@Override
			public int compare(User u1, User u2) {
				return Integer.valueOf(u1.getId()).compareTo(
						u2.getId());
			}
		});

		String memberIdsByUnderline = "";
		for (User user : toUsers) {
			memberIdsByUnderline += "_"
					+ user.getId();
		}

		return memberIdsByUnderline.substring(1);
	}

	/**
	 * 把泡泡添加到View里
	 * 
	 * @param pl
	 *            私信
	 */
	private void addItemToPlListView(PersonalLetter pl) {
		// need save old height of llcontainer, otherwise scrollView can not
		// move to
		// correct position
		int oldHeight = llContainer.getMeasuredHeight();
		edtContent.setFocusable(true);
		plList.add(pl);
		if (pl.getType() == 2) {
			View tipView = View.inflate(this, R.layout.pl_msg_tip_view, null);
			TextView tvTip = (TextView) tipView
					.findViewById(R.id.tv_tip_content);
			tvTip.setText(pl.getContent());
			llContainer.addView(tipView);
		} else {
			llContainer.addView(genOnePLView(pl));
		}
		// When the editor is not focused, the view scrolls to the bottom after 200 ms, but only if
		// the user was already at the bottom or at the top.
		if (!istext) {
			activityRootView.postDelayed(new Runnable() {
				@Override
				public void run() {

					// Example: content was 2000 px, viewport 1200 px, scrollY 800, so the bottom
					// is 2000 and the view scrolls; at scrollY 300 the bottom is 1500 and the
					// position is kept.
					int scrollBottom = scrollView.getHeight()
							+ scrollView.getScrollY();
					if (oldHeight <= scrollBottom
							|| scrollView.getScrollY() == 0) {
						scrollView.fullScroll(View.FOCUS_DOWN);
					}
				}
			}, 200);
		}
	}

	/**
	 * 修改泡泡状态
	 * 
	 * @param pl
	 */
	private void updateItemToPlListView(PersonalLetter pl) {
		// Finds the letter in plList through equals and replaces the model, then rebuilds the
		// bubble whose tag equals it at the same child index. A letter not in the list changes
		// nothing.
		if (plList.size() == 0) {
			return;
		}
		int index = plList.indexOf(pl);
		if (index >= 0) {
			plList.set(plList.indexOf(pl), pl);
		} else {
			return;
		}

		int count = llContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = llContainer.getChildAt(i);
			PersonalLetter tagPl = (PersonalLetter) child
					.getTag(TAG_PERSONAL_LETTER_OBJECT);
			if (pl.equals(tagPl)) {
				llContainer.removeViewAt(i);
				View plView = genOnePLView(pl);
				llContainer.addView(plView, i);
				break;
			}
		}
	}

	/**
	 * @return comma separated ids of the group members
	 */
	private String genSelectedUidsString() {
		// Example: members 3, 5 and 9 give "3,5,9,", and the last comma is cut to give "3,5,9".
		String uidsStr = "";
		for (User user : plMessage.getMemberList()) {
			uidsStr += user.getId() + ",";
		}

		return uidsStr.substring(0, uidsStr.length() - 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 4765:
			// From camera.
			if (resultCode == RESULT_OK) {
				SelectPictureUtil.notifySystemScanOneFile(
						PersonalLetterListAct.this, curCameraImage);
				addedTempImagelist.add(new ImageInFolder(curCameraImage
						.getAbsolutePath()));
				ArrayList<ImageInFolder> arrayList = new ArrayList<ImageInFolder>();
				for (ImageInFolder imageinFolder : addedTempImagelist) {
					// 压缩图片
					CreateWeiboAct.transImage(imageinFolder.getPath());
					File f = new File(imageinFolder.getPath());
					imageinFolder.setCompresspath(FileUtil.getAppRootCacheDir()
							+ File.separator + f.getName());
					arrayList.add(imageinFolder);
				}
				addedTempImagelist.clear();
				addedTempImagelist.addAll(arrayList);
				uppic();
			}
			break;
		case 4767:
			// From local file system.
			if (resultCode == 83921) {
				// The selection returned by the picker replaces any images still pending.
				addedTempImagelist = data
						.getParcelableArrayListExtra("selected_image_list");
				ArrayList<ImageInFolder> arrayList = new ArrayList<ImageInFolder>();
				for (ImageInFolder imageinFolder : addedTempImagelist) {
					// 压缩图片
					CreateWeiboAct.transImage(imageinFolder.getPath());
					File f = new File(imageinFolder.getPath());
					imageinFolder.setCompresspath(FileUtil.getAppRootCacheDir()
							+ File.separator + f.getName());
					arrayList.add(imageinFolder);
				}
				addedTempImagelist.clear();
				addedTempImagelist.addAll(arrayList);
				uppic();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the waiting view and uploads each compressed image under a new unique key as ".jpg",
	 * passing the batch size. The keys' JSON array goes into addedPicListjson for send().
	 */
	private void uppic() {
		if (addedTempImagelist != null) {
			waitingView.show();
			List<PersonalCircleFile> addedAttachments = new ArrayList<PersonalCircleFile>();
			for (ImageInFolder imageinFolder : addedTempImagelist) {
				PersonalCircleFile personalCircleFile = new PersonalCircleFile();
				personalCircleFile.setKey(StringUtility.getUniqueId());
				personalCircleFile.setType(".jpg");
				personalCircleFile.setJson();
				mQiNiuUpload.uploadCompressed(personalCircleFile.getKey(),
						imageinFolder.getCompresspath(), addedTempImagelist.size());
				addedAttachments.add(personalCircleFile);
			}
			addedPicListjson = this.genPicJosnStrs(addedAttachments);
		}
	}

	// ============================音频===============================
	private static final float MIN_AUDIO_VIEW_WIDTH = DensityUtil
			.dip2px(App.getAppContext(), 93);
	/**
	 * These widths are computed once when the class is initialised, from App.screenWidth at that
	 * moment.
	 */
	private static final float MAX_AUDIO_VIEW_WIDTH = App.screenWidth
			- DensityUtil.dip2px(App.getAppContext(), 66);
	/**
	 * One sixtieth of the width range per second, so a 60-second clip reaches the maximum width.
	 */
	private static final float audioViewWidthStep = (MAX_AUDIO_VIEW_WIDTH
			- MIN_AUDIO_VIEW_WIDTH)
			/ 60.0F;

	private static final float LEFT_MIN_AUDIO_VIEW_WIDTH = DensityUtil.dip2px(
			App.getAppContext(), 65);
	private static final float LEFT_MAX_AUDIO_VIEW_WIDTH = App.screenWidth
			- DensityUtil.dip2px(App.getAppContext(), 94);
	private static final float leftAudioViewWidthStep = (LEFT_MAX_AUDIO_VIEW_WIDTH - LEFT_MIN_AUDIO_VIEW_WIDTH)
			/ 60.0F;

	/**
	 * Resource ids reused as view tag keys. TAG_AUDIO_OBJECT and ATTACH_PIC_LISTENER_TAG share
	 * R.string.about but are set on different views: the audio module and the thumbnail images.
	 */
	private static final int TAG_AUDIO_OBJECT = R.string.about;
	private static final int TAG_START_PLAY_IMAGE_VIEW = R.string.address;
	private static final int TAG_PLAYING_IMAGE_VIEW = R.string.all;
	private static final int TAG_AUDIO_LOADING_IMAGE_IVEW = R.string.agree;
	private static final int ATTACH_PIC_LISTENER_TAG = R.string.about;
	private static final int ATTACH_PIC_INDEX_TAG = R.string.app_name;
	private static final int ATTACH_PIC_LIST_TAG = R.string.action_settings;

	/**
	 * Reads the audio and indicator views from the tapped module's tags and passes the audio to
	 * the shared player. The play icon, playing animation and loading spinner follow the IDLE,
	 * PLAYING and LOADING statuses.
	 */
	private View.OnClickListener onAudioClicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
			final ImageView ivStartPlay = (ImageView) v
					.getTag(TAG_START_PLAY_IMAGE_VIEW);
			final AudioPlayingImageView ivPlaying = (AudioPlayingImageView) v
					.getTag(TAG_PLAYING_IMAGE_VIEW);
			final RotatableImageView ivLoading = (RotatableImageView) v
					.getTag(TAG_AUDIO_LOADING_IMAGE_IVEW);
			ZYAudioPlayer.getInstance().manageAudio(audio,
					new ZYAudioPlayer.OnAudioStatusChangeListener() {
						@Override
						public void onAudioStatusChange(ZYAudio audio) {
							if (audio.getStatus() == ZYAudio.AudioStatus.IDLE) {
								ivStartPlay.setVisibility(View.VISIBLE);
								ivPlaying.hide();
								ivLoading.hideFinishAnim();
							} else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) {
								ivStartPlay.setVisibility(View.GONE);
								ivPlaying.show();
								ivLoading.hideFinishAnim();
							} else if (audio.getStatus() == ZYAudio.AudioStatus.LOADING) {
								ivStartPlay.setVisibility(View.GONE);
								ivPlaying.hide();
								ivLoading.showStartAnim();
							}
						}
					});
		}
	};

	private View.OnClickListener onSendingNGListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The failure icon is disabled until the resend dialog is answered, so repeated taps
			// do not open several dialogs.
			v.setEnabled(false);
			PersonalLetter pl = (PersonalLetter) v.getTag();
			resend(pl, v);
		}
	};

	private View.OnClickListener onAttachFileClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NetworkFileUtil.download(PersonalLetterListAct.this,
					(AttachFile) v.getTag());
		}
	};

	/**
	 * Opens the gallery over every picture in the conversation. The tapped index is offset by the
	 * number of pictures in earlier letters. Example: A has 2, B none, C has 3; tapping C's second
	 * picture (index 1) opens at 1 + 2 = 3.
	 */
	private View.OnClickListener onAttachPicClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(PersonalLetterListAct.this, ImageAct.class);
			// Reads the same keys that setAttachPicView writes: R.string.action_settings for the
			// message id and R.string.app_name for the index.
			int messageID = (Integer) v.getTag(R.string.action_settings);
			ArrayList<AttachPic> listPics = new ArrayList<AttachPic>();
			int index = (Integer) v.getTag(R.string.app_name);
			int count = 0;
			for (int j = 0; j < plList.size(); j++) {
				PersonalLetter dLetter = (PersonalLetter) plList.get(j);
				ArrayList<AttachPic> tempArrayList = dLetter
						.getAttachPictures();
				if (tempArrayList == null || tempArrayList.size() == 0) {
				} else {
					if (dLetter.getMessageId() == messageID) {
						index += count;
					}

					count += tempArrayList.size();

					listPics.addAll(tempArrayList);
				}
			}
			i.putExtra("index", index);
			i.putParcelableArrayListExtra("pics", listPics);
			ActivityUtil.startActivity(PersonalLetterListAct.this, i);
		}
	};

	// ============================听筒===============================

	private SensorManager mSensorManager;
	private Sensor mSensor;

	// ============================updateMike===============================
	private void updateMikeImage(int volume) {
		// Maps the recorder amplitude to seven microphone images: below 200 gives 1, below 800
		// gives 2, below 3200 gives 3, below 7000 gives 4, below 14000 gives 5, below 20000 gives
		// 6, and anything higher gives 7. Example: 4500 shows mike_4.
		if (volume == 0)
			ivMike.setImageResource(R.drawable.mike_1);
		else if (volume < 200.0)
			ivMike.setImageResource(R.drawable.mike_1);
		else if (volume >= 200 && volume < 400)
			ivMike.setImageResource(R.drawable.mike_2);
		else if (volume >= 400 && volume < 800)
			ivMike.setImageResource(R.drawable.mike_2);
		else if (volume >= 800 && volume < 1600)
			ivMike.setImageResource(R.drawable.mike_3);
		else if (volume >= 1600 && volume < 3200)
			ivMike.setImageResource(R.drawable.mike_3);
		else if (volume >= 3200 && volume < 5000)
			ivMike.setImageResource(R.drawable.mike_4);
		else if (volume >= 5000 && volume < 7000)
			ivMike.setImageResource(R.drawable.mike_4);
		else if (volume >= 7000 && volume < 10000.0)
			ivMike.setImageResource(R.drawable.mike_5);
		else if (volume >= 10000.0 && volume < 14000.0)
			ivMike.setImageResource(R.drawable.mike_5);
		else if (volume >= 14000.0 && volume < 17000.0)
			ivMike.setImageResource(R.drawable.mike_6);
		else if (volume >= 17000.0 && volume < 20000.0)
			ivMike.setImageResource(R.drawable.mike_6);
		else if (volume >= 20000.0 && volume < 24000.0)
			ivMike.setImageResource(R.drawable.mike_7);
		else if (volume >= 24000.0 && volume < 28000.0)
			ivMike.setImageResource(R.drawable.mike_7);
		else if (volume >= 28000.0)
			ivMike.setImageResource(R.drawable.mike_7);
	}

	@Override
	protected void onPause() {
		// The proximity listener is removed and playback reset whenever the screen leaves the
		// foreground; onResume registers it again.
		mSensorManager.unregisterListener(this);
		super.onPause();
		ZYAudioPlayer.getInstance().resetPlayer();
	}

	@Override
	protected void onResume() {
		// Registers the proximity sensor and broadcasts that the conversation with this group id
		// is in front again.
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		// 发送广播
		Intent i = new Intent("action.on.back.to.pl.act");
		i.putExtra("list_id", plMessage.getGroupId());
		this.sendBroadcast(i);
		super.onResume();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Acts only while audio plays. A far reading (at or above the sensor's maximum range) on
		// the voice-call stream moves playback to the music stream, and a near reading moves it
		// back. The stream type is changed between stop and start.
		if (ZYAudioPlayer.isPlaying()) {
			float range = event.values[0];

			if (range >= mSensor.getMaximumRange()
					&& ZYAudioPlayer.getStreamType() == AudioManager.STREAM_VOICE_CALL) {
				App.Logger.d("onSensorChanged", "正常模式");
				ZYAudioPlayer.getInstance().stopPlay();
				ZYAudioPlayer.setStreamType(AudioManager.STREAM_MUSIC);
				ZYAudioPlayer.getInstance().startPlay();
			} else if (range < mSensor.getMaximumRange()
					&& ZYAudioPlayer.getStreamType() == AudioManager.STREAM_MUSIC) {
				App.Logger.d("onSensorChanged", "听筒模式");
				ZYAudioPlayer.getInstance().stopPlay();
				ZYAudioPlayer.setStreamType(AudioManager.STREAM_VOICE_CALL);
				ZYAudioPlayer.getInstance().startPlay();
			}
		}
	}

	/**
	 * Launches made through this overload announce that the user is leaving the conversation.
	 */
	@Override
	public void startActivity(Intent intent, Bundle options) {
		// 发送广播
		sendBroadcast(new Intent("action.on.leave.pl.act"));
		super.startActivity(intent, options);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode,
			Bundle options) {
		// 发送广播
		sendBroadcast(new Intent("action.on.leave.pl.act"));
		super.startActivityForResult(intent, requestCode, options);
	}

	/**
	 * Joins each attachment's JSON into an array text, dropping the trailing comma. Example: items
	 * "{a}" and "{b}" give "[{a},{b}]"; a null or empty list gives "[]".
	 */
	private String genPicJosnStrs(List<PersonalCircleFile> addedAttachments) {
		if (addedAttachments == null || addedAttachments.size() == 0)
			return "[]";
		else {
			String picStr = "[";
			for (PersonalCircleFile item : addedAttachments) {
				picStr = picStr + item.getJson() + ",";
			}
			picStr = picStr.subSequence(0, picStr.length() - 1) + "]";
			return picStr;
		}
	}
}
