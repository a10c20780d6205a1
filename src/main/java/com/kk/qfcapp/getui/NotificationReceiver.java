/*
 * Handles the broadcast sent when a push notification is clicked. If SystemUtils reports the app
 * as killed, it starts the package's launch activity; otherwise it opens MaintainPanelActivity
 * directly.
 */
package com.kk.qfcapp.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.kk.qfcapp.MaintainPanelActivity;

public class NotificationReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		//如果应用被杀,则先启动应用
		if(Constans.STATUS_KILLED==SystemUtils.getAppSatus(context, Constans.PAGENAME)){
			//启动应用
				Intent mintent =  context.getPackageManager().getLaunchIntentForPackage(Constans.PAGENAME);
				// NEW_TASK is needed to start an activity from a receiver's context. The CONTENT
				// bundle carries KILL=true for the launched activity to read.
				mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				Bundle bundle = new Bundle();
				bundle.putBoolean(Constans.KILL, true);
				mintent.putExtra(Constans.CONTENT, bundle);
				context.startActivity(mintent);
				  
			
		}else{
			//如果在前台或者是后台,则打开维修面板
				Intent mainIntent =new Intent( context,MaintainPanelActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mainIntent);
				
			
		}
	}

}
