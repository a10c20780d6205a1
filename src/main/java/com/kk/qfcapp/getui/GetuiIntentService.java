/*
 * Receives push SDK callbacks and turns them into local effects. Pass-through payloads are matched
 * by keyword to an alert type. That type is shown as a status-bar notification by showNotifiction
 * and counted by addNotify in the "needmaintain" value of the "notify" preferences. SDK
 * notification arrivals are counted the same way. When a client id arrives, the mobile number
 * stored at login (read by getPhone) is bound as both tag and alias, so binding only happens once
 * a user has logged in. A click on an SDK notification is passed on as a broadcast to
 * NotificationReceiver.
 */
package com.kk.qfcapp.getui;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.kk.qfcapp.MainActivity;
import com.kk.qfcapp.R;

import java.util.List;

public class GetuiIntentService extends GTIntentService {  
	@Override
	public void onReceiveServicePid(Context context, int pid) {
		System.out.println("获取pid");
	}
	@Override  
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {  
		// The payload bytes are decoded with the platform default charset before the keyword
		// checks.
		String str=new String(msg.getPayload());
		System.out.println("接收到透传消息数据:"+str);
		int AlertType=0;
		// A payload containing "Complete" is only logged: it gets no notification and no count.
		if(str.contains("Complete")){
			System.out.println("发现包含complete");
		}else{
			// The checks run in order and the first match wins; for example, a payload holding
			// "NewOrder" gets type 2.
			if(str.contains("NewOrder"))//新增待维修单
			{
				System.out.println("发现包含NewOrder");
				AlertType=2;
			}else if(str.contains("Remind") && !str.contains("Remind_Handle")){//服务提醒
				System.out.println("发现包含Remind");
				AlertType=3;
			}else if(str.contains("Remind_Handle")){//服务提醒已处理
				System.out.println("发现包含Remind_Handle");
				AlertType=4;
			}else if (str.contains("NewInstallOrder")) {
				System.out.println("发现包含NewInstallOrder");
				AlertType=5;
			}else if (str.contains("InstallComplete")) {
				System.out.println("发现包含InstallComplete");
				return;
			}
			
			// A payload matching none of the keywords keeps type 0, so showNotifiction returns
			// without showing anything, yet addNotify still raises the count by one.
			showNotifiction(context, msg, AlertType);
			addNotify();
		}
	}  
	@Override  
	public void onReceiveClientId(Context context, String clientid) {  
		Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);  
		// Both bindings read the mobile number saved under loginUser. With none stored, nothing is
		// bound and bandAlias returns false, so the alias is not logged.
		bandTag(context);
		if (bandAlias(context)) {
			System.out.println("别名是："+getPhone());
		}
	}  
	@Override  
	public void onReceiveOnlineState(Context context, boolean online) {
		System.out.println("获取onlinestate");
	}
	@Override  
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage)
	{
		System.out.println("获取commandResult");
	}  
	@Override  
	public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
		System.out.println("收到通知消息：" + "标题（" + msg.getTitle() + "）" + "  内容（" + msg.getContent() + "）");    
		addNotify();
	}  
	@Override  
	public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {  
		System.out.println("点击消息通知");  
		// Uses an explicit intent to NotificationReceiver, which decides whether to relaunch the
		// app or open the maintenance panel.
		context.sendBroadcast(new Intent(context, NotificationReceiver.class));
	} 

	/**
	 * 
	 * 获取手机号
	 */
	public String getPhone(){
		// Returns an empty string when no Mobile value is stored under loginUser.
		// 读取SharedPreferences信息
		SharedPreferences preferences = getSharedPreferences("loginUser",
				MODE_PRIVATE);
		String phone = preferences.getString("Mobile", "");
		
		return phone;
	}
	public void bandTag(Context context){
		String phone=getPhone();
		if (phone != null && !phone.equals("")) {
			// 设置标签
			String[] tags={phone};
			// One tag per array entry; the array holds only the phone number, so exactly one tag
			// is set.
			Tag[] tagParam = new Tag[tags.length];
			for (int i = 0; i < tags.length; i++) {
				Tag t = new Tag();
				t.setName(tags[i]);
				tagParam[i] = t;
			}
			// The current time in milliseconds, as text, is passed as the third argument, so each
			// call sends a different string.
			PushManager.getInstance().setTag(context, tagParam,
					"" + System.currentTimeMillis());
		}
	}
	public boolean bandAlias(Context context){
		String phone=getPhone();
		boolean isSuccessed=false;
		if (phone != null && !phone.equals("")) {
			// 设置别名
			isSuccessed=PushManager.getInstance().bindAlias(context,phone);
			System.out.println("别名绑定是否成功："+isSuccessed);
			
		}
		return isSuccessed;
	}
	public void handleTouchuanMessage(final Context context,
			GTTransmitMessage msg) {
		// Reports receipt of a pass-through message back to the push SDK using its task and
		// message ids, then logs the payload text.
		String appid = msg.getAppid();//应用id
		String taskid = msg.getTaskId();//任务id
		String messageid = msg.getMessageId();//message的id
		String pkg = msg.getPkgName();//包名
		String cid = msg.getClientId();//个推的clientid

		// 透传消息实体数据信息
		byte[] payload = msg.getPayload();
		// 第三方回执调用接口
		boolean ret = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
		
		// A null payload skips decoding and logging; the feedback call above has already been
		// made.
		if (payload != null) {
			String data = new String(payload);
			Log.d("GTIntentService", "receiver payload = " + data);
			try {
				System.out.println("payload是："+data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}
	/**通知栏显示消息提示
	 * @param context 上下文
	 * @param msg 透传消息
	 * @param AlertType 1维修完成，2新增待维修单，3服务提醒，4服务提醒已处理，5新增待安装订单，6安装完成，其他值不显示
	 */
	public static void showNotifiction(Context context,GTTransmitMessage msg,int AlertType){
		String strTitle=null;
		String strContent=null;
		
			// Each type maps to a fixed title and text; for example, type 3 and type 4 share one
			// title but differ in text.
			if(AlertType==1){
				strTitle="维修完成";
				strContent="您有一个维修完成了";
			}else if (AlertType==2) {
				strTitle="您有新增待维修单";
				strContent="您有新增待维修订单.";
			}else if(AlertType==3){			
				strTitle="服务提醒";
				strContent="您有新的服务提醒";
			}else if(AlertType==4){			
				strTitle="服务提醒";
				strContent="您有新的服务提醒已处理";
			}else if (AlertType==5) {
				strTitle="您有新增待安装订单";
				strContent="您有新增待安装订单";
			}else if (AlertType==6) {
				strTitle="安装完成";
				strContent="您有一个安装完成了";
			}else{
				return;
			}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		// Tapping the notification opens MainActivity through the pending intent built below, and
		// auto-cancel removes it from the bar.
		Intent intent = new Intent(context, MainActivity.class);	
	    builder.setAutoCancel(true);// 当Notification被用户单击之后自动被取消
		builder.setSmallIcon(R.drawable.push);//必要设置，否则会报错
		builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);//使用默认的声音和振动
		builder.setTicker("质保QFC消息");
		builder.setContentTitle(strTitle);
		builder.setContentText(strContent);
		PendingIntent intentPend=PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setContentIntent(intentPend);  
		
		//NotificationManager将通知（Notification）发送到状态栏
		NotificationManager manager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
		// Notification id 0 is also used by showNotifictionIcon, so each new notification replaces
		// the one already shown instead of stacking.
		manager.notify(0, builder.build());
	}
	/**通知栏显示通知消息的标题和内容
	 * @param context 上下文
	 * @param msg 通知消息
	 */
	public static void showNotifictionIcon(Context context,GTNotificationMessage msg){
		// Same setup as showNotifiction, but uses the SDK message's own title and content and sets
		// no default sound or vibration.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		Intent intent = new Intent(context, MainActivity.class);	
		builder.setAutoCancel(true);// 当Notification被用户单击之后自动被取消
		builder.setSmallIcon(R.drawable.push);//必要设置，否则会报错	
		builder.setTicker("质保QFC消息");
		builder.setContentTitle(msg.getTitle());
		builder.setContentText(msg.getContent());
		PendingIntent intentPend=PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setContentIntent(intentPend);
		
		//NotificationManager将通知（Notification）发送到状态栏
		NotificationManager manager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
		manager.notify(0, builder.build());
	}
	/**
	 * 增加通知数目
	 */
	public void addNotify() {
		int increseNum=0;//需要维修的数目，主要有服务提醒、新增的维修和安装的
		SharedPreferences preferences = getSharedPreferences("notify",
				MODE_PRIVATE);
		// Read, add one, write back; for example, a stored 3 becomes 4, and a missing key counts
		// as 0, so the first call stores 1. commit writes synchronously before returning.
		increseNum = preferences.getInt("needmaintain", 0);
		System.out.println("通知前数目："+increseNum);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("needmaintain", increseNum+1);
		editor.commit();
		System.out.println("通知后数目："+(increseNum+1));
	}
	
	/**
	 * 判断当前应用程序处于前台
	 */
	public static boolean isForeground(Context context) {
		// Passes the class name of the given context itself, so the result is true only when that
		// class is the top activity of the most recent task.
		return isForeground(context, context.getClass().getName());
	}

	/**
	 * 判断当前应用程序处于前台
	 * 
	 */
	public static boolean isForeground(Context context, String className) {
		if (context == null || TextUtils.isEmpty(className))
			return false;

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is fetched, and its top activity's class name alone decides
		// the result.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list != null && list.size() > 0) {
			ComponentName cpn = list.get(0).topActivity;
			if (className.equals(cpn.getClassName()))
				return true;
		}

		return false;
	}
}
