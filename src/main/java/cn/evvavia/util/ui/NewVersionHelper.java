/*
 * Shows a full-screen system-alert overlay that displays new-version notes. The overlay is
 * attached through the application context's WindowManager, so no activity is needed. Both buttons
 * remove the overlay; the download one then calls onDownloadApk, which subclasses implement. Each
 * call adds a new overlay.
 */
package cn.evvavia.util.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;

import cn.evvavia.App;
import cn.evvavia.R;

public abstract class NewVersionHelper
{

	public void promptNewVersion(String newVersionInfo)
	{
		
		// The application context serves both the window service and inflation, so the overlay is
		// tied to no activity.
		final WindowManager wm = (WindowManager) App.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		final View windowView = View.inflate(App.getAppContext(), R.layout.prompt_update_app_view, null);
		
		TextView tvNewVerInfo = (TextView)windowView.findViewById(R.id.tv_new_ver_info);
		tvNewVerInfo.setText(newVersionInfo);
		// Lets notes longer than the text view scroll inside it.
		tvNewVerInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		
		windowView.findViewById(R.id.tv_remind_me_later).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(wm!=null&&windowView!=null)
				{
					wm.removeView(windowView);
				}
			}
			
		});
		
		windowView.findViewById(R.id.tv_download_background).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(wm!=null&&windowView!=null)
				{
					wm.removeView(windowView);
				}
				
				onDownloadApk();
			}
			
		});


		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;
		// The system-alert window type needs the SYSTEM_ALERT_WINDOW permission; with it, the
		// overlay can show above other apps.
		lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		
		lp.format = PixelFormat.TRANSLUCENT;
		wm.addView(windowView, lp);

	}
	
	protected abstract void onDownloadApk();

}
