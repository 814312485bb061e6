/*
 * Shows another user's profile and lets the current user follow, unfollow or write to them.
 * onCreate reads the user id and shows the passed name at once, then loadDetail fetches the full
 * profile on a background task. The same task checks the current user's locally stored followed
 * list to set `followed`. Only after the profile arrives is `user` non-null, and the click
 * handlers ignore the avatar, follow and letter taps until then. changeFollowState updates the
 * server and the local followed table together, and flips `followed` only on success.
 */
package cn.evvavia.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.StringUtil;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.FriendsBiz;
import cn.evvavia.api.biz.UserBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.local.data.FollowedUserSqlHelper;
import cn.evvavia.model.AttachPic;
import cn.evvavia.model.Employee;
import cn.evvavia.model.Organization;
import cn.evvavia.model.PLMessage;
import cn.evvavia.model.User;
import cn.evvavia.model.UserDetail;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.privateletter.PersonalLetterListAct;
import cn.evvavia.util.ui.ImageAct;
import cn.evvavia.util.ui.image.ImageHolder;

import java.util.ArrayList;

/**
 * Another user's profile (extras "key_user_id", "key_user_name"): avatar, name, sex, signature,
 * location and email, with follow / unfollow and a private letter to the user.
 */
public class UserDetailInfoAct extends BaseReceiverAct implements View.OnClickListener {

	public static final String KEY_USER_ID = "key_user_id";
	public static final String KEY_USER_NAME = "key_user_name";

	/**
	 * Taken from the intent; 0 when the extra is missing.
	 */
	private int userId;
	private User user;
	/**
	 * Derived from the local followed-user table, not from the server response, and changed only
	 * after a follow or unfollow call succeeds.
	 */
	private boolean followed;
	private Button btnFollow;
	private BizDataAsyncTask<UserDetail> detailTask;
	private BizDataAsyncTask<Void> followTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_detail_info);

		// The name passed in the intent fills the header before the detail request returns;
		// showUser later overwrites it with the server's name.
		userId = getIntent().getIntExtra(KEY_USER_ID, 0);
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		((TextView) findViewById(R.id.tv_name)).setText(getIntent().getStringExtra(KEY_USER_NAME));
		btnFollow = (Button) findViewById(R.id.btn_follow);
		btnFollow.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.iv_avatar).setOnClickListener(this);
		findViewById(R.id.tv_write_pl_or_weibo).setOnClickListener(this);

		loadDetail();
	}

	private void loadDetail() {
		detailTask = new BizDataAsyncTask<UserDetail>(waitingView) {
			@Override
			protected UserDetail doExecute() throws ZYException, BizFailure {
				UserDetail detail = UserBiz.detail_new(userId);
				// Reset before the scan, so a repeated load reflects the table as it is now; a
				// match anywhere in the list sets it, and duplicates do no harm.
				followed = false;
				for (Employee emp : FollowedUserSqlHelper.getInstance(UserDetailInfoAct.this)
						.getEmployeeList(App.getCurrentUser().getId())) {
					if (emp.getId() == userId) {
						followed = true;
					}
				}
				return detail;
			}

			@Override
			protected void onExecuteSucceeded(UserDetail result) {
				// A null result or one without a user leaves the screen as it was, and `user`
				// stays null, so the follow, avatar and letter taps keep doing nothing.
				if (result != null && result.getUser() != null) {
					user = result.getUser();
					showUser();
				}
			}
		};
		detailTask.execute();
	}

	private void showUser() {
		ImageHolder.setAvatar((ImageView) findViewById(R.id.iv_avatar), user.getFace());
		((TextView) findViewById(R.id.tv_name)).setText(user.getUserName());
		TextView tvSex = (TextView) findViewById(R.id.tv_sex);
		// Sex code 0 shows the women string and 1 the man string; any other code clears the field.
		switch (user.getSex()) {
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
		((TextView) findViewById(R.id.tv_signature)).setText(user.getMood());
		((TextView) findViewById(R.id.tv_location)).setText(user.getLocation());
		((TextView) findViewById(R.id.tv_email)).setText(user.getEmail());
		showFollowState();
	}

	private void showFollowState() {
		btnFollow.setText(followed ? R.string.unfollow_someone : R.string.follow_someone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.iv_avatar:
			// The full-size viewer gets a one-item list holding only the face URL; with no face
			// set, the tap is ignored.
			if (user != null && !StringUtil.isEmpty(user.getFace())) {
				Intent intent = new Intent(this, ImageAct.class);
				ArrayList<AttachPic> pics = new ArrayList<AttachPic>();
				pics.add(new AttachPic(null, null, user.getFace()));
				intent.putParcelableArrayListExtra("pics", pics);
				ActivityUtil.startActivity(this, intent);
			}
			break;
		case R.id.btn_follow:
			if (user != null) {
				changeFollowState();
			}
			break;
		case R.id.tv_write_pl_or_weibo:
			if (user != null) {
				writeLetter();
			}
			break;
		}
	}

	private void changeFollowState() {
		// The target state is fixed before the task starts, so the success callback applies the
		// state that was requested even if `followed` is read again meanwhile.
		final boolean follow = !followed;
		followTask = new BizDataAsyncTask<Void>(waitingView) {
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				int myId = App.getCurrentUser().getId();
				FollowedUserSqlHelper helper = FollowedUserSqlHelper.getInstance(UserDetailInfoAct.this);
				if (follow) {
					// The local table is written only after the server call returns without
					// throwing, so a failed request leaves the server and the table unchanged.
					FriendsBiz.follow(userId);
					helper.addFollowedUser(user, myId);
				} else {
					FriendsBiz.unfollow(userId);
					helper.deleteFollowedUserByUId(userId);
				}
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// Only on success does the button label switch, for example from follow to
				// unfollow after a follow.
				followed = follow;
				showFollowState();
			}
		};
		followTask.execute();
	}

	/**
	 * A private letter to this user, in the current user's default organization.
	 */
	private void writeLetter() {
		// The conversation's member list holds only the other user; type 1 below is the one-member
		// kind that ChooseMemberCanChangeOrgAct also uses.
		ArrayList<User> members = new ArrayList<User>();
		members.add(new User(user.getId(), user.getUserName(), user.getFace()));
		Organization org = App.getCurrentUser().getDefaultOrganization();
		// One generated id serves as both the message id and the group cache id, so the new
		// conversation can be told apart locally before any server id exists.
		int plMsgId = StringUtil.genMinusUniqueId();
		PLMessage plMsg = new PLMessage(plMsgId);
		plMsg.setGroupCacheId(plMsgId);
		plMsg.setMemberList(members);
		plMsg.setOrgId(org.getId());
		plMsg.setOrgName(org.getShortName());
		plMsg.setType(1);
		Intent intent = new Intent(this, PersonalLetterListAct.class);
		intent.putExtra("pl_group", plMsg);
		ActivityUtil.startActivity(this, intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Either task is null until its first start; followTask stays null if the follow button
		// was never tapped.
		if (detailTask != null) {
			detailTask.cancel(true);
		}
		if (followTask != null) {
			followTask.cancel(true);
		}
	}
}
