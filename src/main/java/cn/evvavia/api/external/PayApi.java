/*
 * Lets WebView JavaScript start a payment. payByWay sends an order string either to the Alipay
 * PayTask or to the WeChat SDK. Each flow runs in a BizDataAsyncTask: the SDK call happens in
 * doExecute and the outcome is handled in onExecuteSucceeded. Alipay outcomes become success,
 * cancel or fail and go to the subclass's doFinish with the current callback name. The WeChat flow
 * here only reports setup errors, as toasts. setPayCallBackMethod replaces that callback name and
 * broadcasts the change.
 */
package cn.evvavia.api.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.R;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.util.ToastUtil;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PayApi {
	
	/**
	 * Codes the WeChat task returns to choose a toast. A null result means no toast.
	 */
	public static final int WX_NOT_INSTALLED = 1;
	public static final int WX_VERSION_LOW = 2;
	public static final int WX_ORDER_FAIL = 3;
	/**
	 * The three payResult values passed to doFinish.
	 */
	public static final String SUCCEDDED = "success";
	public static final  String FAILED = "fail";
	public static final  String CANCEL = "cancel";
	
	private Context context;
	/**
	 * Defaults to "PayCallBack". It is read when each Alipay result arrives, not when the payment
	 * starts.
	 */
	private String m_strCallBackMethodName;
	
	/**
	 * Runs from the Alipay task's success handler with the callback name and one of SUCCEDDED,
	 * CANCEL or FAILED.
	 */
	public abstract void doFinish(String callBackMethodName, String payResult);
	
	public PayApi(Context context){
		this.context = context;
		m_strCallBackMethodName = "PayCallBack";
	}
	
	@JavascriptInterface
	public void payByWay(final String orderInfo, final String way){
		// Comparing against the literal handles a null way. Any value other than "weixin" or
		// "zhifubao" does nothing.
		if("weixin".equals(way))
			weiXinPay(orderInfo);
		if("zhifubao".equals(way))
			zhiFuBaoPay(orderInfo);
	}
	
	@JavascriptInterface
	public void zhiFuBaoPay(final String orderInfo){
		new BizDataAsyncTask<String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doExecute() throws ZYException, BizFailure {
				// context must be an Activity, or this cast throws ClassCastException. pay runs in
				// the task's doExecute step.
				PayTask alipay = new PayTask((Activity) context);
				String result = alipay.pay(orderInfo, true);
				return result;
			}			
			
			@Override
			protected void onExecuteSucceeded(String result) {		
				// 结果码：9000 成功，6001 取消，其余为失败
				String strResult = result.substring(14, 18);				
				// The status is the four characters at indices 14 to 17 of the result. A result
				// shorter than 18 characters makes substring throw before any doFinish call.
				if("9000".equals(strResult)){
					doFinish(m_strCallBackMethodName, SUCCEDDED);
				} else if("6001".equals(strResult)) {
					doFinish(m_strCallBackMethodName, CANCEL);
				} else {
					doFinish(m_strCallBackMethodName, FAILED);
				}				
			}
		}.execute();
	}
	
	@JavascriptInterface
	public void weiXinPay(final String orderInfo){
		new BizDataAsyncTask<Integer>(){
			@Override
			protected Integer doExecute() throws ZYException, BizFailure {
				// Stays null if orderInfo is null or the request was sent, so onExecuteSucceeded
				// shows nothing in those cases.
				Integer integer = null;
				if(orderInfo != null){
					PayReq req = new PayReq();
					IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
					// The checks run in order: app installed, then API supported, then order
					// parsing. The first one that fails sets the code.
					if (!msgApi.isWXAppInstalled()) {
						integer = WX_NOT_INSTALLED;
					} else if (!msgApi.isWXAppSupportAPI()) {
						integer = WX_VERSION_LOW;
					} else {
						try {
							// orderInfo must be a JSON object holding string values for appid,
							// partnerid, prepayid, package, noncestr, timestamp and sign. Bad JSON
							// or any missing key gives WX_ORDER_FAIL, and nothing is sent.
							JSONObject tempJO = new JSONObject(orderInfo);
							req.appId = tempJO.getString("appid");	
							req.partnerId = tempJO.getString("partnerid");
							req.prepayId = tempJO.getString("prepayid");
							req.packageValue = tempJO.getString("package");
							req.nonceStr = tempJO.getString("noncestr");
							req.timeStamp = tempJO.getString("timestamp");
							req.sign = tempJO.getString("sign");
							msgApi.registerApp(tempJO.getString("appid"));	
							msgApi.sendReq(req);
						} catch (JSONException e) {
							integer = WX_ORDER_FAIL;
						}
					}
				}				
				return integer;
			}
			
			@Override
			protected void onExecuteSucceeded(Integer result) {	
				// A null result, meaning the request was sent or there was no order, skips the
				// switch.
				if (null != result)
					switch (result) {
					case WX_NOT_INSTALLED:
						ToastUtil.showShortToast(context, R.string.weixin_not_installed);
						break;
					case WX_VERSION_LOW:
						ToastUtil.showShortToast(context, R.string.weixin_version_low);
						break;
					case WX_ORDER_FAIL:
						ToastUtil.showShortToast(context, R.string.weixin_order_fail);
						break;		
					default:
						break;
				}
			}
		}.execute();
		
		
	} 
	
	@JavascriptInterface
	public void setPayCallBackMethod(String strCallBackMethodName){
		// The new name goes out under "js_method" with action "evvavia.action.change.js.method",
		// so receivers elsewhere in the app see the change.
		m_strCallBackMethodName = strCallBackMethodName;
		Intent intent = new Intent();
		intent.putExtra("js_method", m_strCallBackMethodName);
		intent.setAction("evvavia.action.change.js.method");
		context.sendBroadcast(intent);
	}
}
