/*
 * Shows the welcome image for 1.5 seconds and then routes the user. It goes to LoginAct when
 * needLogin reports missing session data, otherwise to MainAct if the guide has been read or to
 * GuideAct if not. The finished flag, set by the back button, stops the delayed task from starting
 * a screen after the user has left.
 */
package cn.evvavia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import cn.allrun.android.utils.ActivityUtil;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.local.data.UserSqlHelper;
import cn.evvavia.model.User;
import cn.evvavia.service.IMService;

/**
 * 欢迎界面Activity
 */
public class WelcomeAct extends BaseAct {

	/**
	 * Written on back press and read by the delayed runnable, both on the main thread.
	 */
	boolean finished=false;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        
        RelativeLayout relativeLayout = (RelativeLayout) this.findViewById(R.id.rl_welcome);
        relativeLayout.setBackgroundResource(R.drawable.welcome_new);
        // Evaluated before the delay, so the routing decision reflects stored data at launch.
        final boolean needLogin = needLogin();
    	new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
            	if(!finished){
            		if(needLogin){
                        Intent intent = new Intent(WelcomeAct.this, LoginAct.class);
                        ActivityUtil.startActivity(WelcomeAct.this, intent);
            		}else{
            			if(AppLocalCache.isGuideReaded()){
                            Intent intent = new Intent(WelcomeAct.this, MainAct.class);
                            ActivityUtil.startActivity(WelcomeAct.this, intent);            			
            			}else{
                            Intent intent = new Intent(WelcomeAct.this, GuideAct.class);
                            ActivityUtil.startActivity(WelcomeAct.this, intent);
            			}
            		}

                    // Finishing keeps the welcome screen off the back stack.
                    finish();
            	}
            }
        }, 1500L);
    }
    
    /**
     * Returns false only when the password, MQTT address and data-center token are all non-blank
     * and a logged-in user exists; any missing piece sends the user to login.
     */
    private boolean needLogin(){
    	boolean ret = true;
    	UserSqlHelper uh = UserSqlHelper.getInstance(this);
        User user = uh.getLoginedUser();
        String password = AppConfig.getPassword();
        if(password !=null&& !password.trim().equals("") ){
        	String serverUrl = "http://load.campus-data.example";
            // The URL is a fixed literal, so this test always passes.
            if(serverUrl!=null&&!serverUrl.trim().equals("") && serverUrl.startsWith("http") && !serverUrl.equals("error") ){
                String mqtt = AppConfig.getMqtt();
                if(mqtt!=null&&!mqtt.trim().equals("") ){
                	// The broker URL is set whenever the MQTT address is present, even if the
                	// token or user check then fails.
                	IMService.setBROKER_URL(mqtt);
                    String dataCenterToken = AppConfig.getDataCenterToken();
                    if(dataCenterToken!=null&&!dataCenterToken.trim().equals("") && user!=null){
                    	ret = false;
                    }
                }
            }
        }
        return ret;
    }
   
    @Override
    public void onBackPressed(){
		// Stops the pending runnable from navigating once the user backs out.
		finished=true;
		finish();
    }
}
