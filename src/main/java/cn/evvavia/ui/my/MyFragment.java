/*
 * Shows the signed-in user's profile tab: name, avatar and entry rows that open other screens,
 * sign in or log actions. Every refresh path leads to retrieveUserDetailById: the five broadcast
 * actions, a scroll turn and autoRefresh. That method runs one background load at a time, which
 * stores the returned user, mirrors the home-notice flag into AppLocalCache, settles a default
 * organization, updates the session cache and broadcasts a class-list change. The name and avatar
 * are then drawn. The receiver is registered on the host activity in onActivityCreated and
 * unregistered in onDestroy.
 */
package cn.evvavia.ui.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.widget.scrollview.DampScrollView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.StringUtil;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.BehaviorLogBiz;
import cn.evvavia.api.biz.SignInBiz;
import cn.evvavia.api.biz.UserBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.model.AttachPic;
import cn.evvavia.model.BehaviorLogKey;
import cn.evvavia.model.MessOnOff;
import cn.evvavia.model.Organization;
import cn.evvavia.model.UmengEventKey;
import cn.evvavia.model.User;
import cn.evvavia.model.UserDetail;
import cn.evvavia.ui.fragment.BaseTabFragment;
import cn.evvavia.ui.init.PasswordResetAct;
import cn.evvavia.util.ui.ImageAct;
import cn.evvavia.util.ui.WebActivity;
import cn.evvavia.util.ui.image.ImageHolder;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的Fragment
 *
 */
public class MyFragment extends BaseTabFragment implements
        View.OnClickListener, DampScrollView.OnTurnListener {

    /**
     * Same value as Activity.RESULT_OK.
     */
    public static final int RESULT_OK = -1;

    /**
     * Assigned on the background thread inside doExecute and read by the click handlers; stays
     * null until the first load returns a user, which is why those handlers check it.
     */
    private User user; // 用户
    private LinearLayout llTwoDimensionCode; // 二维码
    private ImageView ivAvatar; // 头像
    private TextView tvName; // 名字
    private LinearLayout llRegisterInvitation;
    private LinearLayout llAttentionClass; // 关注的班级或企业
    private LinearLayout llSet;
    private LinearLayout llcommonMargin;
    private BroadcastReceiver receiver;
    /**
     * Non-null while a load is running, so retrieveUserDetailById starts no second one; cleared
     * again in onPostExecute.
     */
    private BizDataAsyncTask<UserDetail> task;
/**
 * Holds the message switches from the last load; only its mhmessonoff value is used, to update the
 * cached home-notice state.
 */
private MessOnOff messOnOff;
    public MyFragment() {
        super();
    }

    @Override
    public void onFeedback(Intent intent) {
        String action = intent.getAction();

        if (action.equals("evvavia.action.subscribe.one.serving")
                || action
                .equals("evvavia.action.unsubscribe.one.serving")) {
            retrieveUserDetailById();
        } else if (action.equals("evvavia.action.exit.group")) {
            retrieveUserDetailById();
        } else if (action.equals("evvavia.action.update_current_user")
                || action.equals("evvavia.action.exit.some.org")) {
            retrieveUserDetailById();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
        // 注册广播接收器
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onFeedback(intent);
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("evvavia.action.subscribe.one.serving");
        filter.addAction("evvavia.action.unsubscribe.one.serving");
        filter.addAction("evvavia.action.exit.group");
        filter.addAction("evvavia.action.update_current_user");
        filter.addAction("evvavia.action.exit.some.org");
        // Registered on mainAct, so onDestroy must unregister it from the same activity.
        mainAct.registerReceiver(receiver, filter);

        retrieveUserDetailById();
    }

    private void initView() {
        ivAvatar = (ImageView) findViewById(R.id.iv_my_photo);
        llSet = (LinearLayout) findViewById(R.id.set_ll);
        tvName = (TextView) findViewById(R.id.tv_name);
        llTwoDimensionCode = (LinearLayout) findViewById(R.id.two_dimension_code_ll);

        View tvNameLine = findViewById(R.id.tv_name_line);
        llcommonMargin = (LinearLayout) findViewById(R.id.set_commonMargin_ll);
        llRegisterInvitation = (LinearLayout) findViewById(R.id.register_invitation);
        llAttentionClass = (LinearLayout) findViewById(R.id.attention_class);

        llAttentionClass.setOnClickListener(this);
        llRegisterInvitation.setOnClickListener(this);
        // The invitation row is hidden only when a default organization exists and its type is 1;
        // with no default organization, or any other type, it shows.
        if (App.getCurrentUser().getDefaultOrganization()!=null&&App.getCurrentUser().getDefaultOrganization().getOrgType() == 1) {
            llRegisterInvitation.setVisibility(View.GONE);
        }else{
            llRegisterInvitation.setVisibility(View.VISIBLE);

        }

        llcommonMargin.setOnClickListener(this);
        llSet.setOnClickListener(this);
        llTwoDimensionCode.setOnClickListener(this);
        // These two rows are handled purely through their view ids, so no fields keep them.
        findViewById(R.id.signin_ll).setOnClickListener(this);
        findViewById(R.id.credits_ll).setOnClickListener(this);
        tvName.setOnClickListener(this);
        tvNameLine.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        // 返回键
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            // 头像/名字
            case R.id.tv_name:
            case R.id.tv_name_line:
                MobclickAgent.onEvent(mainAct, UmengEventKey.USER_INFO);
                if (user != null) {
                    intent = new Intent(mainAct, MyDetailInfoAct.class);
                    // Hands the whole loaded user to the detail screen, so User must be a type
                    // Intent extras accept.
                    intent.putExtra("key_user_instance", user);
                    ActivityUtil.startActivity(mainAct, intent);
                }
                break;
            case R.id.iv_my_photo: // 个人头像
                if (user != null) {
                    intent = new Intent(mainAct, ImageAct.class);
                    ArrayList<AttachPic> picList = new ArrayList<>();
                    // The viewer gets a one-item list built only from the face address; the other
                    // two AttachPic fields are null.
                    picList.add(new AttachPic(null, null, user.getFace()));
                    intent.putParcelableArrayListExtra("pics",
                            picList);
                    ActivityUtil.startActivity(mainAct, intent);
                }

                break;
            case R.id.two_dimension_code_ll:
                MobclickAgent.onEvent(mainAct, UmengEventKey.TWO_CODE);
                intent = new Intent(mainAct, TwoDimensionCodeAct.class);
                ActivityUtil.startActivity(mainAct, intent);
                break;
            case R.id.register_invitation:
                intent = new Intent(mainAct, InvitationRegisterAct.class);
                ActivityUtil.startActivity(mainAct, intent);
                break;
            case R.id.set_commonMargin_ll:
                Intent i=new Intent(mainAct, WebActivity.class);
                // Logs the help-page visit under the current default organization before the page
                // opens.
                BehaviorLogBiz behaviorLogBiz = new BehaviorLogBiz();//我的行为日志
                behaviorLogBiz.behavi(mainAct,App.getCurrentUser().getDefaultOrgId(), BehaviorLogKey.MY_HELP);
                // The page address carries the current user id and default organization id as path
                // segments.
                i.putExtra("url","http://load.help.example/mobile/index.php?s=/Idea/index/uid/"+App.getCurrentUser().getId()+"/company_id/"+App.getCurrentUser().getDefaultOrgId());
                ActivityUtil.startActivity(mainAct, i);
                break;
            case R.id.signin_ll:
                // Sign-in runs off the main thread; on success a message for the returned flag is
                // shown (true gives sign_in_success, false gives sign_in_error), then SigninAct
                // opens in both cases.
                new BizDataAsyncTask<Boolean>() {
                    @Override
                    protected Boolean doExecute() throws ZYException, BizFailure {
                        return SignInBiz.signIn(mainAct);
                    }

                    @Override
                    protected void onExecuteSucceeded(Boolean signedIn) {
                        App.Logger.t(mainAct, signedIn ? R.string.sign_in_success : R.string.sign_in_error);
                        ActivityUtil.startActivity(mainAct, new Intent(mainAct, SigninAct.class));
                    }
                }.execute();
                break;
            case R.id.credits_ll:
                ActivityUtil.startActivity(mainAct, new Intent(mainAct, CreditsAct.class));
                break;
            case R.id.attention_class:
                intent = new Intent(mainAct,MyAttentionClassAct.class);
                ActivityUtil.startActivity(mainAct, intent);
                break;
            case R.id.set_ll:
                MobclickAgent.onEvent(mainAct, UmengEventKey.SETTING);
                intent = new Intent(mainAct, MySettingAct.class);
                ActivityUtil.startActivity(mainAct, intent);
                break;
            case R.id.set_password_ll:
                MobclickAgent.onEvent(mainAct, UmengEventKey.PASSWORD_RESET);
                if (user != null) {
                    intent = new Intent(mainAct, PasswordResetAct.class);
                    intent.putExtra("account", user.getPhoneNumber());
                    ActivityUtil.startActivity(mainAct, intent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Needs a non-null user; the avatar is only replaced when the face address is non-empty, so
     * otherwise the previous image stays.
     */
    private void updateUserView() {
        String userName = user.getUserName();
        String userFace = user.getFace();

        tvName.setText(userName);
        if (!StringUtil.isEmpty(userFace)) {
            ImageHolder.setAvatar(ivAvatar, userFace,
                    R.drawable.default_avatar);
        }
    }

    /**
     * 重新加载数据，从数据中心根据用户id检索（任务进行中时不重复启动）
     */
    private void retrieveUserDetailById() {
        // Calls made while a load runs are dropped, not queued, so bursts of broadcasts and scroll
        // turns cause one request.
        if (task == null) {
            task = new BizDataAsyncTask<UserDetail>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected UserDetail doExecute() throws ZYException,
                        BizFailure {
                    // Fetches the detail for the current user id, with null as the second
                    // argument.
                    UserDetail result = UserBiz.detail_new(App
                            .getCurrentUser().getId(), null);
                    // Stored before the null checks below, so the field may be set to null here
                    // and the click handlers then do nothing.
                    user = result.getUser();
                    messOnOff=result.getmMessOnOff();

                    //保存是否开启首页消息提示
                    boolean isMhmessonoff;

                    // Only the value 1 turns the home notice on; every other value turns it off.
                    if (messOnOff.getMhmessonoff() == 1)
                        isMhmessonoff = true;
                    else
                        isMhmessonoff = false;

                    // The cache is written only when the stored state differs.
                    if (isMhmessonoff != AppLocalCache.getHomeNoticeState()) {
                        AppLocalCache.saveHomeNoticeState(isMhmessonoff);
                    }

                    if (result == null || user == null)
                        return result;
                    List<Organization> orgList = user.getOrganizations();
                    if (orgList == null || orgList.size() == 0)
                        return result;
                    if (orgList != null && orgList.size() != 0) {
                        int orgid = 0;
                        int mdefaultOrgid = 0;
                        boolean bFlag = false;
                        // The loop stops at the first organization whose id equals the current
                        // default id; until then orgid keeps the id of the last type-0
                        // organization seen. Example: orgs [id 5 type 0, id 8 type 1] with default
                        // 8 gives loadData(8); with default 9 there is no match, so loadData(5).
                        for (Organization org : orgList) {
                            if (App.getCurrentUser().getDefaultOrgId() == org
                                    .getId()) {
                                bFlag = true;
                                mdefaultOrgid = App.getCurrentUser().getDefaultOrgId();
                                break;
                            }
                            if (org.getOrgType() == 0) {
                                orgid = org.getId();
                            }
                        }
                        // A default id of 0 does not count as a match even if an organization has
                        // id 0; with no type-0 organization either, the first organization in the
                        // list is used.
                        if (bFlag && mdefaultOrgid != 0) {
                            user.loadData(mdefaultOrgid);
                        } else if (orgid != 0) {
                            user.loadData(orgid);
                        } else {
                            // 添加默认组织ID
                            user.loadData(orgList.get(0).getId());
                        }
                    }
                    // 更新cache，设置默认机构id
                    getAppSession().updateCacheUser(user);
                    //发送广播，刷新关注班级
                    Intent intent = new Intent("evvavia.action.attention.class.change");
                    // This action is not in this fragment's filter, so sending it does not trigger
                    // another reload here.
                    mainAct.sendBroadcast(intent);
                    return result;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // Clearing the field lets the next refresh request start a fresh task.
                    task = null;
                }

                @Override
                protected void onExecuteSucceeded(UserDetail result) {
                    // A load that produced no user leaves the name and avatar as they were.
                    if (user != null) {
                        updateUserView();
                    }
                }
            };

            task.execute();
        }
    }

    @Override
    public void onTurn() {
        retrieveUserDetailById();
    }

    @Override
    public void autoRefresh() {
        retrieveUserDetailById();
    }

    @Override
    protected int getContentViewID() {
        // Layout that must contain every view id looked up in initView.
        return R.layout.my_fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is only null if onActivityCreated never ran, and then there is nothing to
        // unregister.
        if (receiver != null) {
            mainAct.unregisterReceiver(receiver);
        }
    }
}
