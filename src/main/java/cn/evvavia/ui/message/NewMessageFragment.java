package cn.evvavia.ui.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.allrun.android.utils.DensityUtil;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.DatetimeUtil;
import cn.allrun.java.utils.StringUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.api.biz.BehaviorLogBiz;
import cn.evvavia.api.biz.UserBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.api.biz.task.EasyLocalTask;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.local.data.BaseMessageSqlHelper;
import cn.evvavia.local.data.PLMsgGroupSqlHelper;
import cn.evvavia.local.data.PLMsgSqlHelper;
import cn.evvavia.model.BaseMessage;
import cn.evvavia.model.BehaviorLogKey;
import cn.evvavia.model.PLMessage;
import cn.evvavia.model.PersonalLetter;
import cn.evvavia.model.PopWindow;
import cn.evvavia.model.Serving;
import cn.evvavia.model.UmengEventKey;
import cn.evvavia.model.User;
import cn.evvavia.poll.MessageCountPollThread;
import cn.evvavia.ui.findnew.SchoolCircleAct;
import cn.evvavia.ui.fragment.BaseFragment;
import cn.evvavia.ui.fragment.BaseTabFragment;
import cn.evvavia.ui.home.ClassActivity;
import cn.evvavia.ui.privateletter.MyMessageFragmentAct;
import cn.evvavia.ui.privateletter.PersonalLetterListAct;
import cn.evvavia.ui.privateletter.ServingMessageAct;
import cn.evvavia.ui.schoolletter.SchoolLetterAct;
import cn.evvavia.util.ui.MediaWebAct;
import cn.evvavia.util.ui.image.ImageHolder;

import com.umeng.analytics.MobclickAgent;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description: 新消息界面
 */
public class NewMessageFragment extends BaseTabFragment {

  private static final int SCAN_QRCODE = 1;

  public static final String INTENT_DATA_KEY_QRCODE = "QRCODE_VALUE";

  private RelativeLayout layout;
  private List<PopWindow> popWindows;
  private Button btn_popadd;
  private int msgCount;
  private List<BaseModel> messageDataList;
  private static final int windowMaxHeight = App.screenHeight / 2 + DensityUtil
      .dip2px(App.getAppContext(), 50);

  private ListView lvMessage;
  private BroadcastReceiver receiver;
  private MessageAdapter adapter;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        onFeedback(intent);
      }
    };

    IntentFilter filter = new IntentFilter();
    filter.addAction("evvavia.action.personal_letter_sending");
    filter.addAction("evvavia.action.exit.pl.group");
    filter.addAction("evvavia.action.personal_letter_send_ok");
    filter.addAction("evvavia.action.personal_letter_send_ng");
    filter.addAction("evvavia.action.modified.pl.group.title");
    filter.addAction("evvavia.action.added.member.to.dual.pl.group");
    filter.addAction("evvavia.action.added.member.to.multiple.pl.group");
    filter.addAction("evvavia.action.kicked.member.from.pl.group");
    filter.addAction("evvavia.action.clear.pls.in.some.pl.group");
    filter.addAction("evvavia.action.pushed.one.personal.letter");
    filter.addAction("evvavia.action.new.message.count.changed");
    filter.addAction("evvavia.action.refresh.message.list");
    filter.addAction("action.remove.one.plmem.from.chche");
    filter.addAction("evvavia.action.logout");
    filter.addAction("evvavia.action.unsubscribe.one.serving");

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      mainAct.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      mainAct.registerReceiver(receiver, filter, "cn.evvavia.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
    }
    init();
  }

  private void init() {
    waitingView = (WaitingView) findViewById(R.id.waiting_view);
    loadMessageCache();
    messageDataList = new ArrayList<BaseModel>();

    layout = (RelativeLayout) findViewById(R.id.relativelayout);
    popWindows = new ArrayList<PopWindow>();
    PopWindow popWindow = new PopWindow();
    popWindow.setNimage(R.drawable.btn_news_whisk);
    popWindow.setStrtext(R.string.Sweep);
    popWindows.add(popWindow);

    PopWindow popWindow2 = new PopWindow();
    popWindow2.setNimage(R.drawable.btn_news_address);
    popWindow2.setStrtext(R.string.tab_address_book);
    popWindows.add(popWindow2);

    PopWindow popWindow3 = new PopWindow();
    popWindow3.setNimage(R.drawable.btn_news_group);
    popWindow3.setStrtext(R.string.all_taking);
    popWindows.add(popWindow3);
    lvMessage = (ListView) findViewById(R.id.lv_new_message);
    adapter = new MessageAdapter(messageDataList, this);

    lvMessage.setAdapter(adapter);

    btn_popadd = (Button) findViewById(R.id.btn_pop_add);
    btn_popadd.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        popadd(layout);
      }
    });

  }

  private void popadd(View view) {
    PopupWindow popupOrgsWindow = new PopupWindow(mainAct);
    LinearLayout windowView = (LinearLayout) View.inflate(mainAct, R.layout.pop_window, null);
    ListView listView = (ListView) windowView.findViewById(R.id.pop_window_list);
    PopAdapter adapter = new PopAdapter(popWindows);
    listView.setAdapter(adapter);
    popupOrgsWindow.setContentView(windowView);

    /** 限制弹窗的最大高度 */
    int windwoHeight = DensityUtil.dip2px(mainAct, 28 * (popWindows.size() - 2) + 15 + 7);
    App.Logger.e("window", "height=" + windwoHeight + " maxHeight=" + windowMaxHeight);
    if (windwoHeight <= windowMaxHeight) {
      windwoHeight = -2;
    } else {
      windwoHeight = windowMaxHeight;
    }

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        switch (popWindows.get(position).getStrtext()) {
        case R.string.Sweep:
          Intent i = new Intent(mainAct, CaptureActivity.class);
          startActivityForResult(i, SCAN_QRCODE);

          break;
        case R.string.tab_address_book:

          MobclickAgent.onEvent(mainAct, UmengEventKey.TCONTACTS);
          Intent intent1 = new Intent(mainAct, TeacherAddressAct.class);
          ActivityUtil.startActivity(mainAct, intent1);

          break;
        case R.string.all_taking:
          MobclickAgent.onEvent(mainAct, UmengEventKey.GROUP_CHAT);

          Intent intent3 = new Intent(mainAct, MyMessageFragmentAct.class);
          ActivityUtil.startActivity(mainAct, intent3);

          break;
        }
        popupOrgsWindow.dismiss();
      }
    });

    popupOrgsWindow.setHeight(windwoHeight);
    popupOrgsWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    popupOrgsWindow.setBackgroundDrawable(mainAct.getResources().getDrawable(
        R.drawable.transparent_image));
    popupOrgsWindow.setFocusable(true);
    int[] location = new int[2];
    view.getLocationOnScreen(location);

    int n = DensityUtil.dip2px(mainAct, 144);
    popupOrgsWindow.showAsDropDown(view, App.screenWidth - n, 0);
  }

  @Override
  protected int getContentViewID() {
    return R.layout.new_message_fragment;
  }

  @Override
  public void autoRefresh() {
  }

  /** 适配器 */
  public class MessageAdapter extends ZYAdapter {

    public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;
    public static final int CONVERT_VIEW_LISTENER_TAG = R.string.sending_weibo;

    public MessageAdapter(List<BaseModel> baseModels, Context context) {
      super(baseModels, context);
    }

    public MessageAdapter(List<BaseModel> baseModels, BaseFragment baseFragment) {
      super(baseModels, baseFragment);
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder vh = null;
      if (null == convertView) {
        vh = new ViewHolder();
        convertView = View.inflate(context, R.layout.message_list_item, null);
        vh.tvTopic = (TextView) convertView.findViewById(R.id.tv_msg_name);
        vh.tvTime = (TextView) convertView.findViewById(R.id.tv_msg_time);
        vh.tvContent = (TextView) convertView.findViewById(R.id.tv_msg_topic);
        vh.tvMsgCount = (TextView) convertView.findViewById(R.id.tv_msg_count);
        vh.ivIcon = (ImageView) convertView.findViewById(R.id.iv_msg_icon);
        vh.bottomLine = convertView.findViewById(R.id.bottom);
        convertView.setTag(R.string.convertview_viewholder_tag, vh);
      } else {
        vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
      }
      if (position % 2 != 0) {
        convertView.setBackgroundResource(R.drawable.msg_address_book_white_selector);
      } else {
        convertView.setBackgroundResource(R.drawable.msg_address_book_white_selector);
      }
      BaseModel b = baseModelList.get(position);
      BaseMessage message = (BaseMessage) b;
      vh.tvTopic.setText(message.getTopic());
      vh.tvContent.setText(message.getContent());
      if (message.getDataType() == BaseMessage.DataType.PLGROUP) {
        ImageHolder.setAvatar(vh.ivIcon, message.getFace());
      }
      if (message.getDataType() == BaseMessage.DataType.SERVICE) {
        ImageHolder.setAvatar(vh.ivIcon, message.getFace());
      }
      if (message.getDataType() == BaseMessage.DataType.NOTICE) {
        ImageHolder.setAvatar(vh.ivIcon, "", R.drawable.btn_news_inform);
      }
      if (message.getDataType() == BaseMessage.DataType.ACTIVITY) {
        ImageHolder.setAvatar(vh.ivIcon, "", R.drawable.btn_news_active);
      }
      if (message.getDataType() == BaseMessage.DataType.SCHOOLCIRCLE) {
        ImageHolder.setAvatar(vh.ivIcon, "", R.drawable.btn_news_school);
      }

      if (message.getUnreadCount() > 0) {
        vh.tvMsgCount.setVisibility(View.VISIBLE);
        vh.tvMsgCount.setText(StringUtil.genNewMsgCountString(message.getUnreadCount()));
      } else {
        vh.tvMsgCount.setVisibility(View.GONE);
      }
      if (message.getcTime() != 0) {
        vh.tvTime.setText(DatetimeUtil.convertDateTime(message.getcTime()));
      }
      convertView.setTag(R.string.convertview_clicklistener_tag, message);
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          BehaviorLogBiz behaviorLogBiz = new BehaviorLogBiz();
          BaseMessage bm = (BaseMessage) v.getTag(R.string.convertview_clicklistener_tag);
          if (bm.getDataType() == BaseMessage.DataType.SCHOOLCIRCLE) {
            MobclickAgent.onEvent(mainAct, UmengEventKey.SCHOOLCIRCLE);

            clearnMessageCount(BaseMessage.Type.SCHOOLCIRCLE);
            bm.setUnreadCount(0);
            BaseMessageSqlHelper.getInstance(context).updateOneMessageCache(bm);
            notifyDataSetChanged();
            Intent intent = new Intent(mainAct, SchoolCircleAct.class);
            startActivity(intent);
          }
          if (bm.getDataType() == BaseMessage.DataType.SERVICE) {
            MobclickAgent.onEvent(mainAct, UmengEventKey.SERVICE);
            bm.setUnreadCount(0);
            BaseMessageSqlHelper.getInstance(context).updateOneMessageCache(bm);
            notifyDataSetChanged();
            Serving serving = new Serving();
            if (bm.getTopic() != null) {
              serving.setName(bm.getTopic());
            }
            if (bm.getId() != 0) {
              serving.setId(bm.getId());
            }
            if (bm.getOrgId() != 0) {
              serving.setOrgId(bm.getOrgId());
            }

            Intent intentService = new Intent(mainAct, ServingMessageAct.class);
            intentService.putExtra("serving", serving);
            ActivityUtil.startActivity((Context) context, intentService);
          }

          if (bm.getDataType() == BaseMessage.DataType.PLGROUP) {
            MobclickAgent.onEvent(mainAct, UmengEventKey.PRIVATELETTER);
            bm.setUnreadCount(0);
            BaseMessageSqlHelper.getInstance(mainAct).updateOneMessageCache(bm);
            notifyDataSetChanged();

            PLMessage plmsg = PLMsgGroupSqlHelper.getInstance(mainAct).getPlMsgByGroupId(
                bm.getId());
            if (plmsg == null) {
              return;
            }
            Intent i = new Intent(context, PersonalLetterListAct.class);
            i.putExtra("pl_group", plmsg);
            ActivityUtil.startActivityForResult((Activity) context, i, 29);

          }
          if (bm.getDataType() == BaseMessage.DataType.NOTICE) {
            MobclickAgent.onEvent(mainAct, UmengEventKey.NOTICE);

            behaviorLogBiz.behavi(mainAct, App.getCurrentUser().getDefaultOrgId(),
                BehaviorLogKey.NOTICE);
            bm.setUnreadCount(0);
            BaseMessageSqlHelper.getInstance(mainAct).updateOneMessageCache(bm);
            notifyDataSetChanged();
            AppLocalCache.saveCurrentCategoryId(2);
            Intent intent = new Intent(mainAct, ClassActivity.class);
            startActivity(intent);
          }
          if (bm.getDataType() == BaseMessage.DataType.ACTIVITY) {
            MobclickAgent.onEvent(mainAct, UmengEventKey.ACTIVITY);

            behaviorLogBiz.behavi(mainAct, App.getCurrentUser().getDefaultOrgId(),
                BehaviorLogKey.ACTIVITY);
            bm.setUnreadCount(0);
            BaseMessageSqlHelper.getInstance(mainAct).updateOneMessageCache(bm);
            notifyDataSetChanged();
            AppLocalCache.saveCurrentCategoryId(4);
            Intent intent = new Intent(mainAct, ClassActivity.class);
            startActivity(intent);
          }
          if (bm.getDataType() == BaseMessage.DataType.SCHOOLLETTER) {
            bm.setUnreadCount(0);
            BaseMessageSqlHelper.getInstance(mainAct).updateOneMessageCache(bm);
            notifyDataSetChanged();
            startActivity(new Intent(mainAct, SchoolLetterAct.class));
          }
          loadMessageCache();
        }
      });
      convertView.setOnLongClickListener(new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
          BaseMessage bm = (BaseMessage) v.getTag(R.string.convertview_clicklistener_tag);
          BaseMessage.DataType dataType = bm.getDataType();
          if (dataType != BaseMessage.DataType.ACTIVITY
              && dataType != BaseMessage.DataType.NOTICE
              && dataType != BaseMessage.DataType.SCHOOLCIRCLE) {
            showDialog(bm);
          }

          return true;
        }
      });
      if (position == baseModelList.size() - 1) {
        vh.bottomLine.setVisibility(View.VISIBLE);
      } else {
        vh.bottomLine.setVisibility(View.GONE);
      }
      return convertView;
    }

  }

  private void loadMessageCache() {

    new EasyLocalTask<Void, Void>() {

      @Override
      protected Void doInBackground(Void... params) {

        messageDataList = BaseMessageSqlHelper.getInstance(mainAct).getMessageList();
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (messageDataList.size() == 0) {
          /** 本地无消息时立即轮询消息数 */
          MessageCountPollThread poll = MessageCountPollThread.getInstance(mainAct, 30000);
          poll.executeImmediately();
        }
        adapter = new MessageAdapter(messageDataList, NewMessageFragment.this);
        lvMessage.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        showMsgCount();
      }

    }.execute();

  }

  /** 统计并广播未读消息总数 */
  private void showMsgCount() {
    msgCount = 0;
    if (messageDataList.size() == 0) {

    } else {
      for (BaseModel b : messageDataList) {
        msgCount += ((BaseMessage) b).getUnreadCount();
      }
    }
    Intent intent = new Intent("evvavia.action.message.count.changed");
    intent.putExtra("msgCount", msgCount);
    mainAct.sendBroadcast(intent);
  }

  /** 显示删除消息对话框 */
  private void showDialog(final BaseMessage bm) {
    AlertDialog.Builder builder = new AlertDialog.Builder(mainAct);
    String[] prompts = { getResources().getString(R.string.delete_message) };
    builder.setItems(prompts, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        deleteMessage(bm);
      }
    }).show();
  }

  private void deleteMessage(BaseMessage bm) {
    BaseMessage.DataType dataType = bm.getDataType();
    int id = bm.getId();
    if (dataType == BaseMessage.DataType.ACTIVITY || dataType == BaseMessage.DataType.NOTICE
        || dataType == BaseMessage.DataType.SCHOOLCIRCLE) {
      return;
    }

    BaseMessageSqlHelper.getInstance(mainAct).deletePrivateLetterMessage(dataType, id);
    if (dataType == BaseMessage.DataType.SERVICE) {
      clearNoReadService(id);
    } else if (dataType == BaseMessage.DataType.PLGROUP) {
      PLMessage plmsg = PLMsgGroupSqlHelper.getInstance(mainAct).getPlMsgByGroupId(id);
      if (plmsg != null) {
        deletePlMsgGroup(plmsg);
      }
    }
  }

  private void clearNoReadService(int id) {
    final int sId = id;

    new BizDataAsyncTask<String>() {

      @Override
      protected void onPreExecute() {
        waitingView.show();
      }

      @Override
      protected String doExecute() throws ZYException, BizFailure {
        return UserBiz.clearMessageNoReadService(sId);
      }

      @Override
      protected void onExecuteSucceeded(String result) {
        waitingView.hide();
        loadMessageCache();
      }

    }.execute();

  }

  private void deletePlMsgGroup(final PLMessage plmsg) {
    new BizDataAsyncTask<Void>() {
      @Override
      protected void onPreExecute() {
        waitingView.show();
        super.onPreExecute();
      }

      @Override
      protected Void doExecute() throws ZYException, BizFailure {
        int plGroupId = plmsg.getGroupId();
        PLMsgSqlHelper.getInstance(mainAct).deletePersonalLetters(plGroupId);
        PLMsgGroupSqlHelper.getInstance(mainAct).deletePlGroup(plGroupId);
        return null;
      }

      @Override
      protected void onExecuteSucceeded(Void result) {
        Intent intent = new Intent("action.remove.one.plmem.from.chche");
        intent.putExtra("id", plmsg.getGroupId());
        mainAct.sendBroadcast(intent);
      }

      @Override
      protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        waitingView.hide();
      }

    }.execute();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (receiver != null) {
      mainAct.unregisterReceiver(receiver);
    }
  }

  public class ViewHolder {
    TextView tvTopic; // 话题
    TextView tvTime; // 时间
    TextView tvContent; // 内容
    TextView tvMsgCount; // 未读数
    ImageView ivIcon; // 图标
    View bottomLine;
  }

  private void clearnMessageCount(final int dataType) {
    new BizDataAsyncTask<Boolean>() {

      @Override
      protected Boolean doExecute() throws ZYException, BizFailure {
        return UserBiz.clearMessageCount(dataType);
      }

      @Override
      protected void onExecuteSucceeded(Boolean result) {
      }

    }.execute();
  }

  /** 处理收到的广播 */
  @Override
  public void onFeedback(Intent intent) {
    super.onFeedback(intent);
    String action = intent.getAction();

    if (action.equals("evvavia.action.exit.pl.group")) {
      /** 离开群组 */
      PLMessage plMsg = intent.getParcelableExtra("pl_group");
      BaseMessageSqlHelper.getInstance(mainAct).deletePrivateLetterMessage(
          BaseMessage.DataType.PLGROUP, plMsg.getGroupId());
      loadMessageCache();
    }
    /** 其他的消息修改提示 */
    else if (action.equals("evvavia.action.personal_letter_send_ok")
        || action.equals("evvavia.action.modified.pl.group.title")
        || action.equals("evvavia.action.added.member.to.dual.pl.group")
        || action.equals("evvavia.action.added.member.to.multiple.pl.group")
        || action.equals("evvavia.action.kicked.member.from.pl.group")
        || action.equals("evvavia.action.clear.pls.in.some.pl.group")
        || action.equals("evvavia.action.pushed.one.personal.letter")) {
      PLMessage plMsg = intent.getParcelableExtra("pl_group");
      changePlMsgToBaseMessage(plMsg);
      loadMessageCache();

    }

    else if (action.equals("evvavia.action.new.message.count.changed")) {
      if (intent.hasExtra("newMessageList")) {
        loadMessageCache();
      }
    } else if (action.equals("evvavia.action.refresh.message.list")) {
      if (intent.hasExtra("plMessage")) {
        PLMessage plMessage = intent.getParcelableExtra("plMessage");
        changePlMsgToBaseMessage(plMessage);
        loadMessageCache();
      }
    }

    else if (action.equals("action.remove.one.plmem.from.chche")) {
      int plId = intent.getIntExtra("id", -1);
      BaseMessageSqlHelper.getInstance(mainAct).deletePrivateLetterMessage(
          BaseMessage.DataType.PLGROUP, plId);
      loadMessageCache();

    } else if (action.equals("evvavia.action.logout")) {
      getAllMessage();
      for (int i = 0; i < messageDataList.size(); i++) {
        deleteMessage((BaseMessage) messageDataList.get(i));
      }
      BaseMessageSqlHelper.getInstance(mainAct).resetMessage(BaseMessage.Type.NOTICE);
      BaseMessageSqlHelper.getInstance(mainAct).resetMessage(BaseMessage.Type.ACTIVITY);
      BaseMessageSqlHelper.getInstance(mainAct).resetMessage(BaseMessage.Type.SCHOOLCIRCLE);
    }

  }

  private void getAllMessage() {
    new EasyLocalTask<Void, Void>() {

      @Override
      protected Void doInBackground(Void... params) {
        messageDataList = BaseMessageSqlHelper.getInstance(mainAct).getMessageList();
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        super.onPostExecute(result);

      }

    };

  }

  private void changePlMsgToBaseMessage(PLMessage plMsg) {
    PersonalLetter lastMessage = plMsg.getLastMessage();
    List<User> members = plMsg.getMemberList();
    BaseMessage plMessage = new BaseMessage();

    if (plMsg.getType() == 2) {
      plMessage.setFace(plMsg.getLastFromFace());
      String title = plMsg.getTitle();
      if (title == null || title.equals("null")) {
        plMessage.setTopic(plMsg.getMembersNameString());
      } else {
        plMessage.setTopic(plMsg.getTitle());

      }

    } else if (plMsg.getType() == 1) {

      plMessage.setFace(members.get(0).getFace());
      plMessage.setTopic(members.get(0).getUserName());
    }
    String content = lastMessage.getContent();
    if (StringUtil.isEmpty(content)) {
      plMessage.setContent("");
    } else {
      if (lastMessage.getType() == 2) {
        plMessage.setContent(content);
      } else {
        if (lastMessage.getFromUid() == App.getCurrentUser().getId()) {
          plMessage.setContent(mainAct.getString(R.string.me) + content);
        } else {
          plMessage.setContent(lastMessage.getFromUname() + "：" + content);

        }
      }
    }
    if (plMsg.getGroupId() >= 0) {
      plMessage.setId(plMsg.getGroupId());
      if (lastMessage.getMtime() == 0) {
        plMessage.setcTime((int) (System.currentTimeMillis() / 1000));
      } else {
        plMessage.setcTime(lastMessage.getMtime());

      }
      plMessage.setUid(App.getCurrentUser().getId());
      plMessage.setUnreadCount(plMsg.getUnreadCount());
      plMessage.setDataType(BaseMessage.Type.PLGROUP);
      plMessage.setType(BaseMessage.Type.PLGROUP);
      BaseMessageSqlHelper.getInstance(mainAct).updateOneMessageCache(plMessage);
    }

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == SCAN_QRCODE && data != null) {
      // 处理扫描结果，网址则用网页打开
      String result = data.getStringExtra(INTENT_DATA_KEY_QRCODE);
      if (result.startsWith("http://") || result.startsWith("https://")) {
        Intent intent = new Intent(mainAct, MediaWebAct.class);
        intent.putExtra("url", result);
        startActivity(intent);
      }
    }
  }

  private class PopViewHolder {
    ImageView imageView;
    TextView textView;
  }

  private class PopAdapter extends BaseAdapter {
    private List<PopWindow> list;

    public PopAdapter(List<PopWindow> pop) {
      this.list = pop;
    }

    @Override
    public int getCount() {
      return list.size();
    }

    @Override
    public Object getItem(int position) {

      return list.get(position);
    }

    @Override
    public long getItemId(int position) {

      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      PopViewHolder holder;
      if (convertView == null) {
        holder = new PopViewHolder();
        convertView = View.inflate(mainAct, R.layout.pop_window_item, null);
        holder.imageView = (ImageView) convertView.findViewById(R.id.pop_window_image);
        holder.textView = (TextView) convertView.findViewById(R.id.pop_window_text);
        convertView.setTag(holder);
      } else {
        holder = (PopViewHolder) convertView.getTag();
      }

      holder.imageView.setImageResource(list.get(position).getNimage());
      holder.textView.setText(list.get(position).getStrtext());

      return convertView;
    }

  }

}
