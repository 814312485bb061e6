/*
 * Tab fragment that swaps two child fragments, a message list and the address book fragment,
 * inside one container by hiding the current child and showing or adding the other. Each child is
 * created once per tab view id and kept in tabFragmentCache, so switching back reuses the same
 * instance. It also registers a broadcast receiver for a message-count action on mainAct, passes
 * each broadcast to onFeedback, and unregisters it in onDestroy.
 */
package cn.evvavia.ui.message;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.evvavia.R;
import cn.evvavia.model.UmengEventKey;
import cn.evvavia.ui.fragment.BaseFragment;
import cn.evvavia.ui.fragment.BaseTabFragment;

import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 消息Fragment
 * 
 */
public class MessageFragment extends BaseTabFragment implements
		View.OnClickListener {

	/**
	 * Child fragment currently visible; null only until the first switchTab call.
	 */
	private BaseFragment curFragment;
	/**
	 * Maps a tab view id (tv_message or tv_address) to its child fragment.
	 */
	private Map<Integer, BaseFragment> tabFragmentCache = new LinkedHashMap<Integer, BaseFragment>();
	private static final int CONTAINER_ID = R.id.messagecontainer;
	
	private MessageAddressBookFragment addressBookFragment;
	private NewMessageFragment newMessageFragment;
	private TextView tvAddress;
	private TextView tvMessage;
	private BroadcastReceiver receiver;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Every intent matching the filter goes to onFeedback; the receiver is kept in a field so
		// onDestroy can unregister it.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onFeedback(intent);
				
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("evvavia.action.message.count.changed");
		// Registered on the host activity, so it stays active until onDestroy unregisters it.
		mainAct.registerReceiver(receiver, filter);
		init();
	}

	private void init() {
		// 找到布局的view实例
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvMessage = (TextView) findViewById(R.id.tv_message);
		// 绑定事件
		tvAddress.setOnClickListener(this);
		tvMessage.setOnClickListener(this);
		// 初始状态为消息列表
		tvMessage.setSelected(true);
		tvMessage.setSelected(true);
		// Both tabs are built up front. The first call always adds a MessageAddressBookFragment,
		// whatever view is passed, so tvAddress must go first for its cache key to match. The
		// second call hides it, finds no entry for tv_message, and adds NewMessageFragment, which
		// stays shown.
		switchTab(tvAddress);
		switchTab(tvMessage);
	}

	private void switchTab(View v) {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		try {
			if (this.curFragment == null) {
				this.curFragment = (BaseFragment) MessageAddressBookFragment.class
						.newInstance();
				addressBookFragment = (MessageAddressBookFragment) this.curFragment;
				transaction.add(CONTAINER_ID, this.curFragment);
				this.tabFragmentCache.put(v.getId(), this.curFragment);
			} else {
				// The outgoing child is hidden, not removed, so its views and state survive until
				// the user switches back.
				transaction.hide(this.curFragment);
				// A cached tab is simply shown again. For example, clicking tv_address after init
				// shows the fragment added during init.
				if (this.tabFragmentCache.containsKey(v.getId())) {
					this.curFragment = this.tabFragmentCache.get(v.getId());
					transaction.show(this.curFragment);
				} else {
					switch (v.getId()) {
					case R.id.tv_message:
						this.curFragment = (BaseFragment) NewMessageFragment.class
								.newInstance();
						newMessageFragment = (NewMessageFragment) this.curFragment;
						break;
					case R.id.tv_address:
						this.curFragment = (BaseFragment) MessageAddressBookFragment.class
								.newInstance();
						addressBookFragment = (MessageAddressBookFragment) this.curFragment;
						break;
					}
					// The isAdded check keeps the same instance from being added twice; only
					// fragments added here enter the cache.
					if (!this.curFragment.isAdded()) {
						transaction.add(CONTAINER_ID, this.curFragment);
						this.tabFragmentCache.put(v.getId(), this.curFragment);
					}
				}
			}
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// commitAllowingStateLoss lets the switch go through even after the host's state was
		// saved; the change may then be lost when that state is restored.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void autoRefresh() {
	}

	@Override
	public void onFeedback(Intent data) {
		// Broadcast intents end up here and are passed on unchanged to the base class.
		super.onFeedback(data);
	}

	@Override
	protected int getContentViewID() {
		return R.layout.message_fragment;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_message:
			// Selection flags are set before switching so the highlight follows the click.
			tvAddress.setSelected(false);
			tvMessage.setSelected(true);
			switchTab(v);
			break;
		case R.id.tv_address:
			MobclickAgent.onEvent(mainAct, UmengEventKey.CONTACTS);
			tvAddress.setSelected(true);
			tvMessage.setSelected(false);
			switchTab(v);
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy before onActivityCreated ran, when no receiver was
		// registered.
		if(receiver != null){
			mainAct.unregisterReceiver(receiver);
		}
	}
}
