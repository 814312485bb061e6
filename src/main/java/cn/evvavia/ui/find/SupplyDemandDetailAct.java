/*
 * Shows one supply or demand post fetched on a background task: title, organisation, publish time,
 * category label, text and pictures. It then passes the post's id, creator and comments to the
 * comment section shared with ActivityDetailAct. In onCreate, an int extra chooses between supply
 * and demand. That choice sets the header title and the comment type used both by the comment
 * section and by the request. A null result means the author removed the post, so a message is
 * shown and the screen closes.
 */
package cn.evvavia.ui.find;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.java.utils.DatetimeUtil;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.SupplyDemandBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.model.SupplyDemand;
import cn.evvavia.model.SupplyDemandInfo;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.ui.ExtraConfig;
import cn.evvavia.widget.NineGridLayout;

/**
 * Detail of a supply or demand post (SupplyDemandApi/getSupplyOrDemandInfo) with its comments.
 * Started with the post id as int "id" and SupplyDemandType's value as int "from".
 */
public class SupplyDemandDetailAct extends BaseReceiverAct implements View.OnClickListener {

	/**
	 * Read from the start intent. It is 0 when the extra is missing.
	 */
	private int supplyDemandId;
	/**
	 * Either the supply or the demand app constant. It is fixed in onCreate before load sends it.
	 */
	private int commentType;
	private ActivityDetailAct.CommentSection commentSection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supply_demand_detail);
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		findViewById(R.id.btn_back).setOnClickListener(this);

		supplyDemandId = getIntent().getIntExtra(ExtraConfig.KEY_CHANCE_RELEVANCY, 0);
		// The kind is supply only when the extra equals SUPPLY's value. A missing extra defaults
		// to that value and counts as supply. Any other number, not just DEMAND's, counts as
		// demand.
		boolean supply = getIntent().getIntExtra(ExtraConfig.KEY_CHANCE_FROM,
				SupplyDemand.SupplyDemandType.SUPPLY.getVal()) == SupplyDemand.SupplyDemandType.SUPPLY.getVal();
		// The same type is used for the comment section below and for the info request in load.
		commentType = supply ? ExtraConfig.APP_SUPPLY : ExtraConfig.APP_DEMAND;
		((TextView) findViewById(R.id.tv_header_center)).setText(supply ? R.string.supply_detail : R.string.demand_detail);

		commentSection = new ActivityDetailAct.CommentSection(this, commentType,
				(TextView) findViewById(R.id.tv_supply_demand_detail_comment_count),
				findViewById(R.id.tv_supply_demand_detail_load_more_prompt));
		load();
	}

	private void load() {
		new BizDataAsyncTask<SupplyDemandInfo>(waitingView) {
			@Override
			protected SupplyDemandInfo doExecute() throws ZYException, BizFailure {
				// This is the background step. The comment type is sent along with the id.
				return SupplyDemandBiz.retrieveSupplyDemandInfo(supplyDemandId, commentType);
			}

			@Override
			protected void onExecuteSucceeded(SupplyDemandInfo result) {
				// A null info stands for a post its author deleted, so the screen closes instead
				// of showing empty fields.
				if (result == null) {
					App.Logger.t(SupplyDemandDetailAct.this, R.string.app_info_deleted_by_author);
					finishWithAnim();
					return;
				}
				SupplyDemand supplyDemand = result.getSupplyDemand();
				((TextView) findViewById(R.id.tv_supply_demand_detail_title)).setText(supplyDemand.getTitle());
				((TextView) findViewById(R.id.tv_supply_demand_detail_creater_name)).setText(supplyDemand.getOrgName());
				((TextView) findViewById(R.id.tv_supply_demand_detail_time_and_from))
						.setText(DatetimeUtil.convertDateTime(supplyDemand.getPublishTime()));
				((TextView) findViewById(R.id.tv_supply_demand_detail_category)).setText(getCategoryName(supplyDemand.getCategory()));
				((TextView) findViewById(R.id.tv_supply_demand_detail_content)).setText(supplyDemand.getContent());
				ActivityDetailAct.showPics((NineGridLayout) findViewById(R.id.hs_attach_pic_module), supplyDemand.getAttachPics());
				commentSection.show(supplyDemand.getId(), supplyDemand.getCreator(), result.getAppComment());
			}
		}.execute();
	}

	/**
	 * Maps the post's category to a label. A null category, or any category other than the three
	 * handled here, gives an empty string, so the category view shows nothing.
	 */
	private String getCategoryName(SupplyDemand.SupplyDemandCategory category) {
		if (category == SupplyDemand.SupplyDemandCategory.PRODUCT) {
			return getString(R.string.product);
		} else if (category == SupplyDemand.SupplyDemandCategory.SERVICE) {
			return getString(R.string.supply_demand_service);
		} else if (category == SupplyDemand.SupplyDemandCategory.OTHER) {
			return getString(R.string.other);
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finishWithAnim();
		}
	}
}
