/*
 * Inspects the running task list and the keyguard. getAppSatus maps the package's place among the
 * 20 most recent tasks to the Constans status codes, which NotificationReceiver uses to choose
 * between relaunching the app and opening a panel. isRunning looks for a given activity class on
 * top of any of those tasks. isLock disables the keyguard when input is restricted.
 */
package com.kk.qfcapp.getui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;

import java.util.List;

public class SystemUtils {
	
	/**
	 * 检查应用当前运行状态
	 * @return  1 前台 ，  2 后台 ，3 杀死
	 */
	public static int getAppSatus(Context context,String pageName){
		
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 20 tasks are examined; an empty list (the app has no task) counts as killed.
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(20);
		//应用程序位于堆栈的顶层
		if (rti.isEmpty() || !rti.get(0).topActivity.getPackageName().equals(pageName)) {
			
			for (ActivityManager.RunningTaskInfo appProcess : rti) {

				if (appProcess.topActivity.getPackageName().equals(pageName)) {
					//后台状态
					return Constans.STATUS_BACKGROUND;
				} 
			} 
			//手机后台不存在
			return Constans.STATUS_KILLED;
			
		}else{
			//前台状态
			return Constans.STATUS_FOREGROUND;
			
		}
	}
	/**
	 * 
	 * 检查activity的运行状态
	 * @return
	 */
	public static boolean isRunning(Context context,String pageName,Activity thisClass) {
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(20);
		for (ActivityManager.RunningTaskInfo appProcess : rti) {

			// Compares against the runtime class of thisClass, so a subclass instance is matched
			// by its own name, not its parent's.
			if (appProcess.topActivity.getClassName().equals(thisClass.getClass().getName())) {
				
				return true;
			} 
		} 
		return false;

	}
	
	/**
	 * 
	 * 自动解锁
	 */
	public static void isLock(Context context){
		KeyguardManager km= (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE); 
		 if(km.inKeyguardRestrictedInputMode()){ 
            //已经锁屏
             KeyguardManager.KeyguardLock kl = km.newKeyguardLock(""); 
             //解锁 
             kl.disableKeyguard(); 
			}
		
	}
}
