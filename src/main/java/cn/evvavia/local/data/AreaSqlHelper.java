/*
 * Reads administrative areas from the shared "area" table as Area models through one process-wide
 * instance. Provinces are the rows whose pid is 0, and cities are the rows whose pid equals a
 * province id, so both levels come from the same query.
 */
package cn.evvavia.local.data;

import android.content.Context;
import android.database.Cursor;

import cn.allrun.model.BaseModel;
import cn.evvavia.model.Area;

import java.util.ArrayList;
import java.util.List;

public class AreaSqlHelper extends BaseSqlHelper{
	
	private static AreaSqlHelper instance;

	protected AreaSqlHelper(Context context) {
		super(context);
	}
	
	public static synchronized AreaSqlHelper getInstance(Context context){
		if(null==instance ){
			instance = new AreaSqlHelper(context);
		}
		return instance;
	}
	
	public List<BaseModel> getProvinces(){
		return getCities(0);
	}
	
	public List<BaseModel> getCities(int provinceId){
		List<BaseModel> cities = new ArrayList<BaseModel>();
		db = dbHelper.getWritableDatabase();
		// Rows are matched on pid alone, and no ordering is requested, so the list follows
		// whatever order the database returns.
		Cursor cursor = db.query("area", null, "pid = "+provinceId, null, null, null, null, null);
		try{
			while(cursor.moveToNext()){
				Area city = new Area();
				city.setId(cursor.getInt(cursor.getColumnIndex("id")));
				city.setParentId(cursor.getInt(cursor.getColumnIndex("pid")));
				city.setName(cursor.getString(cursor.getColumnIndex("name")));
				cities.add(city);
			}
		}finally{
			cursor.close();
		}
		return cities;
	}

}
