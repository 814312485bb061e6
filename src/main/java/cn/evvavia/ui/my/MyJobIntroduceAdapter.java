/*
 * Adapts a list of Organization objects to rows showing a logo, the short name, a headership label
 * and two optional badges. getView inflates a row only when no recycled view is given, and keeps
 * the looked-up views in a Holder set as the view tag. It then rebinds every field for the
 * organization at that position. This adapter sets no click handling on its rows.
 */
package cn.evvavia.ui.my;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.allrun.android.utils.DensityUtil;
import cn.allrun.java.utils.StringUtil;
import cn.evvavia.R;
import cn.evvavia.model.Organization;
import cn.evvavia.util.ui.image.ImageHolder;
import cn.evvavia.widget.RoundImageView;

import java.util.List;

public class MyJobIntroduceAdapter extends BaseAdapter {

	private Context mContext;
	private List<Organization> mOrgList;

	public MyJobIntroduceAdapter(Context context, List<Organization> orgList) {
		mContext = context;
		mOrgList = orgList;
	}

	@Override
	public int getCount() {
		return mOrgList.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.my_fragment_job_item, null);
			holder.ivLogo = (RoundImageView) convertView.findViewById(R.id.my_fragment_job_org_logo);
			// The image size is applied once per inflated row, and reused rows keep it.
			holder.ivLogo.setImageSize(DensityUtil.dip2px(mContext, 48));
			
			holder.tvOrgName = (TextView) convertView.findViewById(R.id.my_fragment_job_org_name);
			holder.tvHeaderShip = (TextView) convertView.findViewById(R.id.my_fragment_job_item_name);
			holder.ivSpokesman = (ImageView) convertView.findViewById(R.id.my_fragment_job_item_spokesman);
			holder.ivAttestationTag = (ImageView) convertView.findViewById(R.id.iv_attestation_tag);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Organization org = mOrgList.get(position);
		holder.tvOrgName.setText(org.getShortName());

		// The else branch resets the logo so that a reused row does not show another
		// organization's image.
		if (!StringUtil.isEmpty(org.getLogUrl())) {
			ImageHolder.setAvatar(holder.ivLogo, org.getLogUrl(), R.drawable.default_org_logo);
		} else {
			holder.ivLogo.setImageResource(R.drawable.default_org_logo);
		}

		// An empty headership falls back to the generic org_member string instead of leaving the
		// label blank.
		if(StringUtil.isEmpty(org.getHeadership())){
			holder.tvHeaderShip.setText(R.string.org_member);
		}else{
			holder.tvHeaderShip.setText(org.getHeadership());
		}
		
		// Only a spokesmanLevel of exactly 1 shows the badge. Both branches set visibility because
		// rows are recycled and would otherwise keep the old state.
		if(org.getSpokesmanLevel() == 1){
			holder.ivSpokesman.setVisibility(View.VISIBLE);
		}else{
			holder.ivSpokesman.setVisibility(View.GONE);
		}
		// The attestation tag is visible only when isAttestation equals 2; a value of 0, 1 or any
		// other number hides it.
		if(org.getIsAttestation() != 2){
			holder.ivAttestationTag.setVisibility(View.GONE);
		}else{
			holder.ivAttestationTag.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Caches the five row views so that rebinding a recycled row needs no lookups.
	 */
	private class Holder {
		RoundImageView ivLogo;
		TextView tvOrgName;
		TextView tvHeaderShip;
		ImageView ivSpokesman;
		ImageView ivAttestationTag;
	}
}
