/*
 * Install panel with two entries that open WebActivity in "install" or "installData" mode, plus a
 * badge for the user's pending install count. The count arrives asynchronously. getInstallPref
 * starts an HTTP request and returns 0 at once, so the badge starts hidden. The response callback
 * later counts record markers and posts the number to hongdianhandler, which rewrites the badge.
 * The refresh runs in onCreate and again on every onResume. Without a login the login screen is
 * launched, and a failed login closes the panel.
 */
package com.kk.qfcapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.kk.comlib.activity.BaseTitleActivity;
import com.kk.comlib.activity.LoginExActivity;
import com.kk.comlib.ctrl.BadgeView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class InstallPanelActivity extends BaseTitleActivity {
	RelativeLayout installdataBtn;
	RelativeLayout installBtn;
	BadgeView installBadge;

	/**
	 * Request code matched in onActivityResult to recognize the login screen's result.
	 */
	int RequestCodeLogin = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTitle = true;
		isShowUploadDownIco = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_install_panel);
		initListener();
		initBadge();
		setTitle("安装");
		if (!application.GlobalParas.IsLogined()) {
			ShowMsg("使用此功能请先登录!");
			Intent intent = new Intent(this, LoginExActivity.class);
			startActivityForResult(intent, RequestCodeLogin);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RequestCodeLogin) {
			// A successful login needs no further action here; any other result, including backing
			// out, closes the panel.
			if (resultCode == RESULT_OK) {
			} else {
				ShowMsg("没有成功登录，返回。");
				finish();
			}
			return;
		}
	}
	public void initListener(){
		installBtn = (RelativeLayout) findViewById(R.id.rlSale);
		installdataBtn = (RelativeLayout) findViewById(R.id.rlDistributionScan);
		installBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				install(v);
			}
		});
		installdataBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				installdata(v);
			}
		});
	}
	//获取徽标
	public void initBadge(){
		// The install-data badge is always cleared and hidden; only the install badge ever shows a
		// count.
		BadgeView installdataBadge = (BadgeView)findViewById(R.id.tv_main_maintaindata);
		installdataBadge.setText("");
		installdataBadge.setVisibility(View.INVISIBLE);

		installBadge = (BadgeView)findViewById(R.id.tv_main_maintain);
		// Always 0 here (see getInstallPref), so the badge starts hidden until the server count
		// reaches hongdianhandler.
		int installNum = getInstallPref();
		System.out.println("2消息通知应该显示：" + installNum);
		installBadge.setText(String.valueOf(installNum));
		if (installNum==0){
			installBadge.setVisibility(View.INVISIBLE);
		}else {
			installBadge.setVisibility(View.VISIBLE);
		}
	}

	public void install(View v){
		Intent intent=new Intent(InstallPanelActivity.this,WebActivity.class);
		intent.putExtra("function","install");
		startActivity(intent);
	}
	public void installdata(View v){
		Intent intent=new Intent(InstallPanelActivity.this,WebActivity.class);
		intent.putExtra("function","installData");
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeats the badge refresh so that returning to the panel triggers a new server fetch.
		BadgeView installBadge = (BadgeView)findViewById(R.id.tv_main_maintain);
		int installNum = getInstallPref();
		installBadge.setText(String.valueOf(installNum));
		if (installNum==0){
			installBadge.setVisibility(View.INVISIBLE);
		}else {
			installBadge.setVisibility(View.VISIBLE);
		}

	}

	public int getInstallPref() {
		String userid = getLoginUserId();
		System.out.println("用户ID是：" + userid);
		// getLoginUserId returns "0" when no ID is stored, which is treated as logged out and
		// skips the request.
		if (userid == null || userid.equals("") || userid.equals("0")){return 0;}
		else {
			getInstallNumber(userid);
		}
		// The count is never returned synchronously; it reaches the badge only through
		// hongdianhandler.
		return 0;
	}

	public String getLoginUserId() {
		// A missing ID defaults to 0, so the result is never null or empty.
		long useridLong = getSharedPreferences("loginUser", MODE_PRIVATE).getLong("ID", 0);
		return String.valueOf(useridLong);
	}

	//Handler更新红点
	Handler hongdianhandler = new Handler() {
		// 3是安装，1是维保，2是提醒
		public void handleMessage(Message msg) {
			// Only InstallNumber messages are handled and other codes are ignored; the Handler
			// uses the looper of the thread that constructed the activity, so badge updates run
			// there.
			switch (msg.what) {
				case MainActivity.InstallNumber:
					int installNum = msg.arg1;
					installBadge.setText(String.valueOf(installNum));
					if (installNum==0){
						installBadge.setVisibility(View.INVISIBLE);
					}else {
						installBadge.setVisibility(View.VISIBLE);
					}
					break;
			}
		}
	};


	//获取安装待办总数
	public void getInstallNumber(String userid) {
		// Each call builds a client with 10-second connect and read timeouts and installs it as
		// the shared OkHttpUtils client.
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10000L, TimeUnit.MILLISECONDS)
				.readTimeout(10000L, TimeUnit.MILLISECONDS)
				.build();
		OkHttpUtils.initClient(okHttpClient);
		String InstallUrl = "http://www.service-portal.example/portal/App/Repair/UnInstallList.aspx?action=loadRecord&userId=" + userid;
		OkHttpUtils.get().url(InstallUrl).build()
				.execute(new StringCallback() {

					// Failures are dropped silently, leaving the badge at its last value.
					@Override
					public void onError(Call arg0, Exception arg1, int arg2) {
					}

					@Override
					public void onResponse(String arg0, int arg1) {
						// Counts markers by length difference: a 100-char body holding two 15-char
						// "ReportInstallId" markers shrinks to 70, so (100-70)/15 = 2.
						int startlength = arg0.length();
						String reportbuff = "ReportInstallId";
						int endlenth = arg0.replaceAll(reportbuff, "").length();
						int n = (startlength - endlenth) / reportbuff.length();
						Message msg = new Message();
						msg.what = MainActivity.InstallNumber;
						msg.arg1 = n;
						hongdianhandler.sendMessage(msg);
					}
				});
	}



}
