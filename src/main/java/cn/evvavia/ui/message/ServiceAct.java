/*
 * Shows a searchable list of services (Serving items) with a back button and a link to a page of
 * more services. Typing in the search box only changes which controls are visible. The query
 * reaches the list only when the search/cancel text is tapped, which stores it as the list's key
 * and reloads. Intents delivered to onFeedback patch single entries in servingModels, the list
 * handed to the adapter. Returning from the more-services page reloads the list.
 */
package cn.evvavia.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.allrun.android.utils.SoftInputUtil;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.model.Serving;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.MainAct;
import cn.evvavia.ui.find.ServingAdapter;
import cn.evvavia.ui.find.ServingListView;
import cn.evvavia.ui.find.tab.FindTabMoreService;
import cn.evvavia.util.OnSearchCanceledListener;

import java.util.ArrayList;
import java.util.List;

public class ServiceAct extends BaseReceiverAct implements
		View.OnClickListener, OnSearchCanceledListener {
	private EditText edtSearch;
	private TextView tvSearch;
	private ImageView ivSearch, ivClear;
	private Button btnBack, btnMoreService;
	private ServingListView lvServing;
	private WaitingView waitingView;
	private ServingAdapter servingAdapter;
	/**
	 * Handed to servingAdapter at creation; onFeedback replaces entries here and then notifies the
	 * adapter.
	 */
	private List<BaseModel> servingModels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_act);
		init();
	}

	private final void init() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		lvServing = (ServingListView) findViewById(R.id.mlv_serving);
		tvSearch = (TextView) findViewById(R.id.tv_search);
		edtSearch = (EditText) findViewById(R.id.edt_search);
		ivClear = (ImageView) findViewById(R.id.iv_clear);
		ivSearch = (ImageView) findViewById(R.id.iv_search);
		btnMoreService = (Button) findViewById(R.id.btn_more_service); 
		btnMoreService.setOnClickListener(this);

		lvServing.setFromMain(true);
		servingModels = new ArrayList<BaseModel>();
		servingAdapter = new ServingAdapter(servingModels, this);
		servingAdapter.setFromMain(true);
		servingAdapter.setWaitingView(waitingView);
		lvServing.setAdapter(servingAdapter);

		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// With an empty box the text button reads "cancel". Whether it shows depends on
				// the list's current key: an empty key means no search is applied, so the plain
				// search icon comes back. Otherwise cancel stays visible so the applied search can
				// be cleared.
				if (s.length() == 0) {
					tvSearch.setText(R.string.cancel);
					ivClear.setVisibility(View.INVISIBLE);
					if (lvServing.getCurKey().equals("")) {
						tvSearch.setVisibility(View.GONE);
						ivSearch.setVisibility(View.VISIBLE);
					} else {
						tvSearch.setVisibility(View.VISIBLE);
						ivSearch.setVisibility(View.GONE);
					}

				} else {
					// Any typed text turns the button into "search" and shows the clear icon.
					tvSearch.setVisibility(View.VISIBLE);
					ivSearch.setVisibility(View.GONE);
					tvSearch.setText(R.string.search);
					ivClear.setVisibility(View.VISIBLE);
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

		ivClear.setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		lvServing.setOnSearchCanceledListener(this);
	}

	@Override
	protected void onFeedback(Intent data) {
		super.onFeedback(data);
		String action = data.getAction();

		// A subscribe or unsubscribe intent carries the updated Serving. indexOf relies on
		// Serving.equals to find the matching entry, which is swapped for the returned copy so its
		// new state is drawn. A serving not in the list is ignored.
		if (action.equals("evvavia.action.subscribe.one.serving")
				|| action.equals("evvavia.action.unsubscribe.one.serving")) {
			Serving backServing = data.getParcelableExtra("serving");
			int index = servingModels.indexOf(backServing);
			if (index != -1) {
				servingModels.set(index, backServing);
				servingAdapter.notifyDataSetChanged();
			}
		} else if (action
				.equals("evvavia.action.updateItemSize.one.serving")) {
			// Only a redraw is done here; the list entries are not changed.
			if (servingAdapter != null) {
				servingAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;

		case R.id.iv_clear:
			// Clearing the text fires the watcher above, which resets the icons; the key already
			// applied to the list is left as it is.
			edtSearch.setText("");
			break;

		case R.id.tv_search:
			SoftInputUtil.hideSoftKeyboard(edtSearch);
			// The box text becomes the list key even when empty. With an empty box the button
			// reads "cancel", so tapping it applies "" and reloads the list with no search key.
			String key = edtSearch.getText().toString();
			lvServing.setKey(key);
			if (edtSearch.getText().length() > 0) {
				// we do nothing
			}
			lvServing.refreshNew();
			break;

		case R.id.btn_more_service:
			// Request code 0 is not checked on return; onActivityResult reloads for any result.
			startActivityForResult(new Intent(this, FindTabMoreService.class),0);
			break;
		case R.id.btn_my:
			startActivity(new Intent(this, MainAct.class).putExtra("show_my_fragment", true));
			break;			
		default:
			break;
		}
	}	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads after every returning activity, whatever requestCode or resultCode it reports.
		lvServing.refreshNew();
	}

	@Override
	public void onSearchCanceled() {
		ivSearch.setVisibility(View.VISIBLE);
		tvSearch.setVisibility(View.GONE);
	}

}
