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
	RelativeLayout maintaindataBtn;
	RelativeLayout maintainBtn;
	BadgeView maintainBadge;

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
			if (resultCode == RESULT_OK) {
			} else {
				ShowMsg("没有成功登录，返回。");
				finish();
			}
			return;
		}
	}
	public void initListener(){
		maintainBtn = (RelativeLayout) findViewById(R.id.rlSale);
		maintaindataBtn = (RelativeLayout) findViewById(R.id.rlDistributionScan);
		maintainBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maintain(v);
			}
		});
		maintaindataBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maintaindata(v);
			}
		});
	}
	//获取徽标
	public void initBadge(){
		BadgeView maintaindataBadge = (BadgeView)findViewById(R.id.tv_main_maintaindata);
		maintaindataBadge.setText("");
		maintaindataBadge.setVisibility(View.INVISIBLE);

		maintainBadge = (BadgeView)findViewById(R.id.tv_main_maintain);
		int maintanNum = getMaintainPref();
		System.out.println("2消息通知应该显示：" + maintanNum);
		maintainBadge.setText(String.valueOf(maintanNum));
		if (maintanNum==0){
			maintainBadge.setVisibility(View.INVISIBLE);
		}else {
			maintainBadge.setVisibility(View.VISIBLE);
		}
	}

	public void maintain(View v){
		Intent intent=new Intent(InstallPanelActivity.this,WebActivity.class);
		intent.putExtra("function","install");
		startActivity(intent);
	}
	public void maintaindata(View v){
		Intent intent=new Intent(InstallPanelActivity.this,WebActivity.class);
		intent.putExtra("function","installData");
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BadgeView maintainBadge = (BadgeView)findViewById(R.id.tv_main_maintain);
		int maintanNum = getMaintainPref();
		maintainBadge.setText(String.valueOf(maintanNum));
		if (maintanNum==0){
			maintainBadge.setVisibility(View.INVISIBLE);
		}else {
			maintainBadge.setVisibility(View.VISIBLE);
		}

	}

	public int getMaintainPref() {
		String userid = getUserId_2();
		System.out.println("用户ID是：" + userid);
		if (userid == null || userid.equals("") || userid.equals("0")){return 0;}
		else {
			getInstallNumber(userid);
		}
		return 0;
	}

	public String getUserId_2() {
		String s = new String();
		long useridLong = getSharedPreferences("loginUser", MODE_PRIVATE).getLong("ID", 0);
		return new StringBuilder().append(useridLong).toString();
	}

	//Handler更新红点
	Handler hongdianhandler = new Handler() {
		// 3是安装，1是维保，2是提醒
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 3:
					int maintanNum = msg.arg1;
					maintainBadge.setText(String.valueOf(maintanNum));
					if (maintanNum==0){
						maintainBadge.setVisibility(View.INVISIBLE);
					}else {
						maintainBadge.setVisibility(View.VISIBLE);
					}
					break;
			}
		}
	};


	//获取安装待办总数
	public void getInstallNumber(String userid) {
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10000L, TimeUnit.MILLISECONDS)
				.readTimeout(10000L, TimeUnit.MILLISECONDS)
				.build();
		OkHttpUtils.initClient(okHttpClient);
		String MainTainUrl = "http://www.service-portal.example/portal/App/Repair/UnInstallList.aspx?action=loadRecord&userId=" + userid;
		OkHttpUtils.get().url(MainTainUrl).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call arg0, Exception arg1, int arg2) {
					}

					@Override
					public void onResponse(String arg0, int arg1) {
						int startlength = arg0.length();
						String reportbuff = "ReportInstallId";
						int endlenth = arg0.replaceAll(reportbuff, "").length();
						int n = (startlength - endlenth) / reportbuff.length();
						Message msg = new Message();
						msg.what = 3;
						msg.arg1 = n;
						hongdianhandler.sendMessage(msg);
					}
				});
	}



}
