/*
 * Adapts a list of sign-in records to signin_item rows that show each record's time and status
 * name. Every item must be a SignInModel, because getView casts it. Rows are recycled through the
 * Holder kept in each view's tag. Status text is green for status 1 and orange-red (255, 69, 0)
 * for any other value.
 */
package cn.evvavia.ui.my;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.model.SignInModel;

import java.util.List;

public class SigninAdapter extends BaseAdapter {

	/**
	 * Kept by reference, so changes to the caller's list show once the adapter is told to refresh.
	 */
	private List<BaseModel> mSigninList;
	private Context mContext;

	public SigninAdapter(Context context, List<BaseModel> listSignIn) {
		this.mContext = context;
		this.mSigninList = listSignIn;
	}

	@Override
	public int getCount() {
		return mSigninList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSigninList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id changes when items are inserted or removed before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.signin_item, null);
			holder.tvSignInTime = (TextView) convertView.findViewById(R.id.tv_signin_time);
			holder.tvSignInStatus = (TextView) convertView.findViewById(R.id.tv_signin_status);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		SignInModel signInModel = (SignInModel) mSigninList.get(position);
		holder.tvSignInTime.setText(signInModel.getSignInTime());
		holder.tvSignInStatus.setText(signInModel.getSignInStatusName());
		// The color is set in both branches because a recycled row keeps the color of its earlier
		// record.
		if (signInModel.getSignInStatus()==1) {
			holder.tvSignInStatus.setTextColor(Color.GREEN);
		}
		else {
			holder.tvSignInStatus.setTextColor(Color.rgb(255, 69, 0));
		}
		return convertView;
	}

	/**
	 * Caches the two text views so recycled rows skip findViewById.
	 */
	private class Holder {
		public TextView tvSignInTime;
		public TextView tvSignInStatus;
	}
}
