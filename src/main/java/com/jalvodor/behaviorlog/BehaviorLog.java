/*
 * Collects user behavior records in memory and uploads them in batches every five seconds. Log
 * appends one JSON record to the shared m_JsonArray under m_Lock. BeginLog schedules a repeating
 * task on a Handler that sends the whole array through BaseWeb.request and clears it only when a
 * response is parsed. BeginLog must be called for uploads to start, and it needs a Looper on the
 * calling thread to create the Handler.
 */
package com.jalvodor.behaviorlog;

import android.os.Handler;

import com.jalvodor.http.utils.BaseWeb;
import com.jalvodor.thread.EasyThread;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BehaviorLog extends BaseWeb {
	private static final String MODULE_BEHAVIOR_LOG = "BehaviorLogApi";
	private static final String ACTION_BEHAVIOR_LOG = "AppendBehaviorLog";
	
	static Runnable m_RunnableRefresh;
	static Handler m_Handler;
	/**
	 * Guards BeginLog so that only the first call sets up the handler and schedules the task.
	 * Later calls do nothing.
	 */
	private static int m_nCount = 0;
	static Lock m_Lock = new ReentrantLock();
	static JsonArray m_JsonArray = new JsonArray();
	
	public static void BeginLog() {
		if (m_nCount <= 0) {
			m_Handler = new Handler();
			
			m_RunnableRefresh = new Runnable() {
				public void run() {
					new EasyThread<Object>() {

						@Override
						protected Object doBackground() {
							// The lock is held during the network request, so Log calls wait until
							// the upload finishes. Records therefore cannot slip in between
							// sending and clearing.
							m_Lock.lock();
							try {
								// An early return still runs the finally block, so an empty batch
								// also schedules the next tick.
								if (m_JsonArray.size() == 0)
									return null;
								
								JsonElement element = request(MODULE_BEHAVIOR_LOG,
										ACTION_BEHAVIOR_LOG,
										"data",
										m_JsonArray.toString());
								
								// On a null result (no network, an error, or a response that is
								// not a JSON object), the records are kept and resent with newer
								// ones on the next tick.
								if (element != null)
								{
									m_JsonArray = new JsonArray();
								}
							}
							finally
							{
								m_Lock.unlock();
								
								// 无论本次是否上传，都安排下一次上传
								if (m_Handler != null)
									m_Handler.postDelayed(m_RunnableRefresh, 5000);
							}
							
							return null;
						}

						@Override
						protected void onExecuteResult(Object t) {
						}
					};
				}
			};
			
			m_Handler.postDelayed(m_RunnableRefresh, 5000);
			m_nCount++;
		}
	}
	
	
	public static void Log(final int userid,
							final String username,
							final String usertype,
							final String sysname,
							final String appver,
							final int school,
							final int classes,
							final String schoolname,
							final String classesname,
							final String module,
							final String remark) {
		new EasyThread<Object>() {

			@Override
			protected Object doBackground() {
				JsonObject jsonObject = new JsonObject();
				
				jsonObject.addProperty("userid", userid);
				jsonObject.addProperty("username", username);
				jsonObject.addProperty("usertype", usertype);
				jsonObject.addProperty("sysname", sysname);
				jsonObject.addProperty("appver", appver);
				jsonObject.addProperty("school", school);
				jsonObject.addProperty("classes", classes);
				jsonObject.addProperty("schoolname", schoolname);
				jsonObject.addProperty("classesname", classesname);
				jsonObject.addProperty("module", module);
				jsonObject.addProperty("remark", remark);
				jsonObject.addProperty("systype", 0);
				// Creation time is in whole seconds since the epoch. It is taken when the record
				// is built, not when it is uploaded.
				jsonObject.addProperty("createtime", System.currentTimeMillis()/1000);
				
				m_Lock.lock();
				try
				{
					m_JsonArray.add(jsonObject);
				}
				finally
				{
					m_Lock.unlock();
				}
				
				return null;
			}

			@Override
			protected void onExecuteResult(Object t) {
			}			
		};
	}
}
