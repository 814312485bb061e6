/*
 * Gson target pairing a service id, from key "serviceid", with its message count, from key
 * "MsgCount". Both stay 0 when their key is absent.
 */
package cn.evvavia.model;

import com.google.gson.annotations.SerializedName;

public class ServiceItemCount {
	@SerializedName("serviceid")
	private int mServiceId;
	
	@SerializedName("MsgCount")
	private int mMsgCount;

	public int getmServiceId() {
		return mServiceId;
	}

	public void setmServiceId(int mServiceId) {
		this.mServiceId = mServiceId;
	}

	public int getmMsgCount() {
		return mMsgCount;
	}

	public void setmMsgCount(int mMsgCount) {
		this.mMsgCount = mMsgCount;
	}
	
	
}
