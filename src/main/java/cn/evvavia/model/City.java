/*
 * Holds one city entry: a numeric key, a name, a site address, an MQTT entry address and an
 * optional organization id, filled from a server JSON object or by setters. It is passed between
 * Android components as a Parcelable, with both parcel writing and reading delegated to
 * QuickSetParcelableUtil, so the two must stay paired.
 */
package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.util.BuildModelDebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市
 * 
 */
public class City extends BaseModel implements Parcelable{

    // 城市代码
    private int cKey;
    
	// 城市名称
	private String cName;
	
	// 城市对应的网站
	private String url;

	// MQTT入口地址
	private String mqtt;

	// 机构id号
	private int sch_id;
	
	
	public static final Creator<City> CREATOR = new Creator<City>() {
		
		@Override
		public City[] newArray(int size) {
			return new City[size];
		}
		
		@Override
		public City createFromParcel(Parcel source) {
			// Rebuilds the object from whatever QuickSetParcelableUtil.write put into the parcel,
			// so any change to how one side handles fields must match the other.
			City area = (City) QuickSetParcelableUtil.read(source,
					City.class);
			return area;
		}
	};
	
	public City(){
		
	}
	
	public City(JSONObject jsonCity) throws JSONException{
		try {
            // The keys ckey, cname, url and mqtt are required. A missing key makes org.json throw,
            // and the error is logged with the source JSON and then rethrown.
            setcKey(jsonCity.getInt("ckey"));
			setcName(jsonCity.getString("cname"));
            setUrl(jsonCity.getString("url"));
            setMqtt(jsonCity.getString("mqtt"));

			// The key sch_id is optional; when it is absent the field stays 0.
			if(jsonCity.has("sch_id")){
				setSch_id(jsonCity.getInt("sch_id"));
			}
		} catch (JSONException e) {
			BuildModelDebugUtil.Debug(getClass(), jsonCity, e);
			throw e;
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel content comes entirely from QuickSetParcelableUtil; the flags argument is not
		// used.
		QuickSetParcelableUtil.write(dest, this);
	}

	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMqtt() {
		return mqtt;
	}

	public void setMqtt(String mqtt) {
		this.mqtt = mqtt;
	}

	public int getSch_id() {
		return sch_id;
	}

	public void setSch_id(int sch_id) {
		this.sch_id = sch_id;
	}

    public int getcKey() {
        return cKey;
    }

    public void setcKey(int cKey) {
        this.cKey = cKey;
    }
}
