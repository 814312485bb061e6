/*
 * One screen publishes both supply and demand posts. The ACTION_KEY extra sets the type and the
 * header title once, in onCreate. The user picks a category from a fixed three-item dialog and
 * enters content. Confirm checks both fields and hands them to the inherited submit with the
 * supply-demand target. Nothing is loaded from the network here, because the categories are
 * constants.
 */
package cn.evvavia.ui.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.allrun.android.utils.SoftInputUtil;
import cn.allrun.android.widget.WaitingView;
import cn.allrun.java.utils.StringUtil;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.model.SupplyDemand.SupplyDemandCategory;
import cn.evvavia.model.SupplyDemand.SupplyDemandType;
import cn.evvavia.service.job.WeiboBackgroundJob;
import cn.evvavia.service.job.WeiboJobParam;

/**
 * 发布供应 (ACTION_KEY 53) or 发布需求 (54): a category and the content, published into the default
 * organization by the job service (SupplyDemandBiz.publish).
 */
public class CreateSupplyDemandAct extends BackgroundPublishAct implements View.OnClickListener {

	/**
	 * These are the ACTION_KEY values callers pass to choose the mode.
	 */
	public static final int ACTION_SUPPLY = 53;
	public static final int ACTION_DEMAND = 54;

	/**
	 * CATEGORIES and CATEGORY_NAMES are parallel arrays: dialog label i stands for CATEGORIES[i].
	 * They must keep the same length and order, or a pick maps to the wrong category or runs out
	 * of bounds.
	 */
	private static final SupplyDemandCategory[] CATEGORIES = { SupplyDemandCategory.PRODUCT,
			SupplyDemandCategory.SERVICE, SupplyDemandCategory.OTHER };
	private static final String[] CATEGORY_NAMES = { "产品", "服务", "其他" };

	private SupplyDemandType type;
	private SupplyDemandCategory category;
	private TextView tvCategory;
	private EditText edtContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_supply_demand);

		// Only ACTION_DEMAND gives DEMAND. For example, 54 gives DEMAND, while 53, a missing extra
		// (defaulting to 53) or any other number gives SUPPLY.
		type = getIntent().getIntExtra(AppConfig.ActionCode.ACTION_KEY, ACTION_SUPPLY) == ACTION_DEMAND
				? SupplyDemandType.DEMAND : SupplyDemandType.SUPPLY;

		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		((TextView) findViewById(R.id.tv_header_center_text))
				.setText(type == SupplyDemandType.DEMAND ? R.string.demand : R.string.supply);
		tvCategory = (TextView) findViewById(R.id.tv_category);
		edtContent = (EditText) findViewById(R.id.edt_content);
		tvCategory.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.tv_category:
			SoftInputUtil.hideSoftKeyboard(edtContent);
			showCategoryDialog();
			break;
		case R.id.btn_confirm:
			// The category is checked before the content. A content that is only whitespace is
			// refused, and focus moves back to it.
			if (category == null) {
				App.Logger.t(this, R.string.please_choose_type);
			} else if (StringUtil.isEmpty(edtContent.getText().toString().trim())) {
				App.Logger.t(this, R.string.please_input_content);
				edtContent.requestFocus();
			} else {
				SoftInputUtil.hideSoftKeyboard(edtContent);
				publish();
			}
			break;
		}
	}

	private void showCategoryDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.please_choose_type)
				.setItems(CATEGORY_NAMES, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The same index "which" reads both arrays, so the stored category always
						// matches the label shown.
						category = CATEGORIES[which];
						tvCategory.setText(CATEGORY_NAMES[which]);
					}
				}).show();
	}

	private void publish() {
		WeiboJobParam param = new WeiboJobParam();
		param.setCategory(category);
		param.setType(type);
		// The content is sent trimmed, as it was checked.
		param.setContent(edtContent.getText().toString().trim());
		submit(WeiboBackgroundJob.JOB_TARGET_SUPPLY_DEMAND, param);
	}
}
