/*
 * Maintenance panel with two entries, each opening WebActivity with a different "function" extra.
 * A logged-out user is sent to LoginExActivity for a result, and the panel closes unless that
 * login returns RESULT_OK. The badge on the first entry shows a count of pending repairs.
 * getMaintainPref starts an HTTP request and returns 0 at once, so the badge is hidden first. When
 * the response arrives, onResponse counts records and sends a Message to hongdianhandler, which
 * updates maintainBadge. Because both initBadge and onResume call getMaintainPref, a request is
 * sent on creation and again on each resume.
 */
package com.kk.qfcapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.kk.comlib.activity.BaseTitleActivity;
import com.kk.comlib.activity.LoginExActivity;
import com.kk.comlib.ctrl.BadgeView;
import com.kk.qfcapp.dao.ScanDao;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * 维修的；两个按钮。
 */
public class MaintainPanelActivity extends BaseTitleActivity {
	RelativeLayout maintainBtn, maintaindataBtn;
	BadgeView maintainBadge;
	private ScanDao scanDao;

	/**
	 * Matched in onActivityResult to tell the login result apart from other results.
	 */
	int RequestCodeLogin = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTitle = true;
		isShowUploadDownIco = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintainpanel);
		initListener();
		initBadge();
		setTitle("维修");

		/* 如果没有登录的话，就跳到这个界面。 */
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
			// Any result other than RESULT_OK, such as backing out of the login screen, closes the
			// panel.
			if (resultCode != RESULT_OK) {
				ShowMsg("没有成功登录，返回。");
				finish();
			}
		}
	}

	public void initListener() {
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

	public void initBadge() {

		// The data entry's badge is always blank and hidden; only the maintain badge shows a
		// count.
		BadgeView maintaindataBadge = (BadgeView) findViewById(R.id.tv_main_maintaindata);
		maintaindataBadge.setText("");
		maintaindataBadge.setVisibility(View.INVISIBLE);

		maintainBadge = (BadgeView) findViewById(R.id.tv_main_maintain);
		// This is always 0, so the badge starts hidden and only the handler can show a real count.
		int maintanNum = getMaintainPref();
		System.out.println("2消息通知应该显示：" + maintanNum);
		maintainBadge.setText(String.valueOf(maintanNum));

		if (maintanNum == 0) {
			maintainBadge.setVisibility(View.INVISIBLE);

		} else {
			maintainBadge.setVisibility(View.VISIBLE);
		}

	}

	public void maintain(View v) {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("function", "maintain");
		startActivity(intent);
	}

	public void maintaindata(View v) {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("function", "maintaindata");
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();// 子类必须调用super,不然抛出android.util.SuperNotCalledException异常

		// Runs on every return to the screen: the badge is reset to the 0 result and hidden, and a
		// fresh count is requested.
		BadgeView maintainBadge = (BadgeView) findViewById(R.id.tv_main_maintain);
		int maintanNum = getMaintainPref();
		maintainBadge.setText(String.valueOf(maintanNum));

		if (maintanNum == 0) {
			maintainBadge.setVisibility(View.INVISIBLE);

		} else {
			maintainBadge.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Always returns 0; the count comes asynchronously. With no stored ID getLoginUserId yields "0",
	 * and no request is sent.
	 */
	public int getMaintainPref() {
		String userid = getLoginUserId();
		System.out.println("用户ID是：" + userid);
		if (userid != null && !userid.equals("") && !userid.equals("0")) {
			getMaintainNumber(userid);
		}

		return 0;

	}

	/* 读取已登录用户的ID。 */
	public String getLoginUserId() {
		SharedPreferences settings = getSharedPreferences("loginUser", MODE_PRIVATE);
		// Falls back to 0 when no ID is stored, which getMaintainPref treats as not logged in.
		long useridLong = settings.getLong("ID", 0);
		return String.valueOf(useridLong);
	}

	/**
	 * 刷新消息请求是否有消息的。 -- done(1)即可的。
	 * 
	 * @param userid
	 */
	public void getMaintainNumber(String userid) {
		// A new client with 10 s connect and read timeouts is built and installed as OkHttpUtils'
		// shared client on every call.
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10000L,
						TimeUnit.MILLISECONDS)
				.readTimeout(10000L,
						TimeUnit.MILLISECONDS).build();
		OkHttpUtils.initClient(okHttpClient);

		String MainTainUrl = "http://service.example/app/App/Repair/UnRepairList.aspx?action=loadRecord&userId="
				+ userid;

		OkHttpUtils.get()//
				.url(MainTainUrl)//
				.build()//
				.execute(new StringCallback()//
				{

					// Failures are ignored, so the badge keeps whatever it last showed.
					@Override
					public void onError(Call call, Exception e, int id) {
					}

					@Override
					public void onResponse(String response, int id) {
						// Counts records by how much the text shrinks when every "MaintainScanId"
						// is removed: a 100-character reply with two matches shrinks to 72, and 28
						// / 14 gives 2.
						int startlength = response.length();
						int endlenth = response.replaceAll("MaintainScanId", "")
								.length();
						// 14 = "MaintainScanId".length()
						int maintainNum = (startlength - endlenth) / 14;

						// The count is not set on the badge directly; it goes through
						// hongdianhandler, which was created on the main thread, so the view
						// update runs there.
						Message msg = new Message();
						msg.what = MainActivity.MainTainNumber;
						msg.arg1 = maintainNum;
						hongdianhandler.sendMessage(msg);

						System.out.println("计算数量是：" + maintainNum);
					}
				});
	}

	/* 通知是不是有了，其实。 */
	Handler hongdianhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Only messages tagged with MainActivity.MainTainNumber update the badge; a count of 0
			// hides it.
			if (msg.what == MainActivity.MainTainNumber) {
				int maintanNum = msg.arg1;
				maintainBadge.setText(String.valueOf(maintanNum));

				if (maintanNum == 0) {
					maintainBadge.setVisibility(View.INVISIBLE);

				} else {
					maintainBadge.setVisibility(View.VISIBLE);
				}

			}
		}
	};

}
