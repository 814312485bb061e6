/*
 * Caches summary rows for the message list in t_base_message. addMessage filters a batch down to
 * the cacheable data types and passes each message to updateOneMessageCache. That method deletes
 * the old row and then inserts the new one. Group letters and service messages are matched by id
 * and type, and every other message by type alone. getMessageList reads the rows back, sorted
 * first by a level derived from the message type and then by ctime. All public methods synchronize
 * on the single instance and share the inherited db handle, reopening it first if it is null or
 * closed.
 */
package cn.evvavia.local.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.allrun.model.BaseModel;
import cn.evvavia.model.BaseMessage;
import cn.evvavia.model.BaseMessage.DataType;

import java.util.ArrayList;
import java.util.List;

public class BaseMessageSqlHelper extends BaseSqlHelper{
	private static BaseMessageSqlHelper instance;
	public static final int DEFAUT_COUNT = 20;
	
	private BaseMessageSqlHelper(Context context) {
		super(context);
	}
	
	public static synchronized BaseMessageSqlHelper getInstance(Context context) {
		if(null ==instance){
			instance = new BaseMessageSqlHelper(context);
		}
		return instance;
	}
	
	/**
	 * 更新一条消息缓存：先删除旧的记录，再添加
	 * @param messageDO
	 */
	public synchronized void updateOneMessageCache(BaseMessage messageDO){
		// Deleting by id and type lets several group-letter or service rows of one type live side
		// by side, one per id. Other messages are replaced by type, so a new one overwrites the
		// previous row of its type.
		if(DataType.PLGROUP==messageDO.getDataType() || DataType.SERVICE==messageDO.getDataType()) {
			//群私信和服务消息按id和类型删除
			deletePrivateLetterMessage(messageDO.getDataType(),messageDO.getId());
		} else {
			deleteOneMessage(messageDO.getType());
		}
		
		addOneMessage(messageDO);
	}
	
	
	/**
	 * 批量更新消息缓存，只处理可缓存的数据类型
	 * @param messageDatas
	 */
	public synchronized void addMessage(List<BaseMessage> messageDatas){
		// The same open check is repeated in each method, because db is a shared field that may
		// never have been opened or may have been closed elsewhere.
		if(null == db || !db.isOpen())
			db = dbHelper.getWritableDatabase();
		
		for(BaseMessage messageDO : messageDatas){
			// Only these eight data types are cached, and messages of any other type are skipped
			// without notice. Items are stored one by one with no surrounding transaction, so
			// items stored before a failure stay stored.
			if(DataType.PL==messageDO.getDataType() 
					|| DataType.PLGROUP==messageDO.getDataType() 
					|| DataType.MSGHELPER==messageDO.getDataType() 
					|| DataType.SCHOOLLETTER==messageDO.getDataType() 
					|| DataType.SERVICE==messageDO.getDataType()
					|| DataType.SCHOOLCIRCLE==messageDO.getDataType()
					|| DataType.NOTICE==messageDO.getDataType()
					|| DataType.ACTIVITY==messageDO.getDataType()){
				this.updateOneMessageCache(messageDO);
			}
		}
	}
	//添加一条新的消息
	public synchronized void addOneMessage(BaseMessage messageDO){
		if(null == db || !db.isOpen())
			db = dbHelper.getWritableDatabase();
		
		ContentValues val = new ContentValues();
				
		val.put("id", messageDO.getId());
		val.put("uid", messageDO.getUid());
		val.put("content", messageDO.getContent());
		val.put("face", messageDO.getFace());
		val.put("topic", messageDO.getTopic());
		val.put("type", messageDO.getType());
		val.put("ctime", messageDO.getcTime());
		val.put("message_json", messageDO.getMsgJson());
		val.put("unread_count", messageDO.getUnreadCount());
		
		
		
		// Notice, activity and school-circle types each get their own level constant, and every
		// other type gets OTHER. getMessageList sorts on level descending before ctime, so these
		// constants decide which rows come first.
		if(messageDO.getType() == BaseMessage.Type.NOTICE){
			val.put("level", BaseMessage.Level.NOTICE_LEVEL);
		}else if(messageDO.getType() == BaseMessage.Type.ACTIVITY){
			val.put("level", BaseMessage.Level.ACTIVITY_LEVEL);
		}else if(messageDO.getType() == BaseMessage.Type.SCHOOLCIRCLE){
			val.put("level", BaseMessage.Level.SCHOOLCIRCLE_LEVEL);
		}else{
			val.put("level", BaseMessage.Level.OTHER);
		}
		
		
		db.insert("t_base_message", null, val);
	}
	
	public synchronized List<BaseModel> getMessageList(){
		List<BaseModel> messageDatas = new ArrayList<BaseModel>();
		if(null == db || !db.isOpen())
			db = dbHelper.getWritableDatabase();
		
		// Sorted by level descending, then newest ctime first within the same level.
		Cursor cursor = db.query("t_base_message", null, null, null, null, null, "level DESC,ctime DESC", null);
		try{
			while (cursor.moveToNext()) {
				// The try sits inside the loop, so a row that throws while being read is dropped
				// and the remaining rows are still returned.
				try{
					BaseMessage messageDO = new BaseMessage();
					messageDO.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
					messageDO.setContent(cursor.getString(cursor.getColumnIndex("content")));
					messageDO.setFace(cursor.getString(cursor.getColumnIndex("face")));
					messageDO.setTopic(cursor.getString(cursor.getColumnIndex("topic")));
					messageDO.setcTime(cursor.getInt(cursor.getColumnIndex("ctime")));
					// Both the data type and the type are filled from the single "type" column,
					// and message_json is not read back.
					messageDO.setDataType(cursor.getInt(cursor.getColumnIndex("type")));
					messageDO.setType(cursor.getInt(cursor.getColumnIndex("type")));
					messageDO.setId(cursor.getInt(cursor.getColumnIndex("id")));
					messageDO.setUnreadCount(cursor.getInt(cursor.getColumnIndex("unread_count")));
					messageDO.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
					messageDatas.add(messageDO);
				}catch(Exception e){
					
				}
			}
		}finally{
			cursor.close();
		}
		
		return messageDatas;
	}
	
	
	/**
	 * 清空消息缓存
	 */
	public synchronized void clearWeibo(){
		if(null == db || !db.isOpen())
			db = dbHelper.getWritableDatabase();
		
		// Removes every cached row, whatever its type.
		String sql = "delete from "+"t_base_message";
		db.execSQL(sql);
	}
	
	/**
	 *删除某类型的消息缓存信息
	 */
	public synchronized boolean deleteOneMessage(int type){
		if(null == db || !db.isOpen())
			db = dbHelper.getWritableDatabase();

		// Removes all rows of this type, across all their ids.
		String sql = "delete from "+"t_base_message"+" where type="+type;
		db.execSQL(sql);
		return false;
	}
	
	/**
	 * Only group-letter and service data types are deleted here, each mapped to its stored Type
	 * code. A delete that runs returns false. For any other data type nothing is touched and true
	 * is returned.
	 */
	public synchronized boolean deletePrivateLetterMessage(DataType dateType,int id) {
		if(DataType.PLGROUP==dateType || DataType.SERVICE==dateType) {
			int nType = 0;
			if(DataType.PLGROUP==dateType) nType = BaseMessage.Type.PLGROUP;
			else if(DataType.SERVICE==dateType) nType = BaseMessage.Type.SERVICE;
			if(null == db || !db.isOpen())
				db = dbHelper.getWritableDatabase();
			String sql = "delete from "+"t_base_message"+" where id="+id+" and type = "+nType;
			db.execSQL(sql);
			return false;
		}
		return true;
	}
	/**
	 *设置某条消息的的消息未读数量
	 */
	public synchronized boolean setMessageCount(int type,int count){
        if(null == db || !db.isOpen())
        	db = dbHelper.getWritableDatabase();

        // Every row of the given type gets the same count, so when several group-letter rows share
        // a type, all of them change.
        String sql = "update "+"t_base_message"+" set unread_count = '"+count+"' where type='"+type+"'";
        db.execSQL(sql);
		return false;
	}
	/**
	 * 重置消息缓存信息
	 */
	public synchronized boolean resetMessage(int type){
		if(null == db || !db.isOpen())
			db = dbHelper.getWritableDatabase();

		// The rows are kept rather than deleted: their content becomes a fixed placeholder text,
		// unread_count becomes 0 and ctime is set to a blank.
		String sql = "update "+"t_base_message"+" set content = '暂无新消息',unread_count = '0' ,ctime=' ' where type='"+type+"'";
		db.execSQL(sql);
		return false;
	}
}
