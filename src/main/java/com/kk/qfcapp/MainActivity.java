/*
 * Home screen with badges for scans stored on the device but not yet uploaded and for pending
 * maintain, reminder and install tasks on the server. Taps open the install, maintain, upload,
 * documents and reminder screens. On creation it initializes sound and loads users; when logged in
 * it also starts the download thread and an app update check. Every onResume recounts unuploaded
 * scans through ScanDao and starts three HTTP fetches. Their counts are posted as messages with
 * codes 1, 2 and 3 to hongdianhandler, which updates the matching badge, and push services are
 * re-initialized. A badge showing 0 is hidden.
 */
package com.kk.qfcapp;

import VUpdate.VUpdate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.kk.comlib.activity.BaseTitleActivity;
import com.kk.comlib.activity.LoginExActivity;
import com.kk.comlib.ctrl.BadgeView;
import com.kk.comlib.util.Enums;
import com.kk.comlib.util.SoundUtil;
import com.kk.qfcapp.dao.ScanDao;
import com.kk.qfcapp.getui.GetuiIntentService;
import com.kk.qfcapp.getui.GetuiReceiver;
import com.kk.qfcapp.service.QCFAppApplication;
import com.kk.qfcapp.trans.DownloadThread;
import com.dorbevia.vscrm.MeActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.Update;
import net.WebService;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class MainActivity extends BaseTitleActivity {
	/**
	 * Message codes for hongdianhandler; each one selects the badge that the count in arg1
	 * updates.
	 */
	public static final int InstallNumber = 3;
	public static final int MainTainNumber = 1;
	public static final int TiXingNumber = 2;
	BadgeView tv_main_saleUn;
	BadgeView tv_main_sendUn;
	BadgeView tv_main_installUn;
	BadgeView tv_main_maintainUn;
	BadgeView tv_main_tixingBV;
	ImageView img_main_sale;
	private ScanDao scanDao;
	// 检查自动升级
	protected Update update = new Update();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTitle = true;
		isShowUploadDownIco = false;
		// The layout is set before super.onCreate; refreshUnUpload still calls initCtrls itself if
		// the badge fields are null.
		setContentView(R.layout.activity_main_hh);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.app_name));

		SoundUtil.getIntance(getApplicationContext()).init();

		application.GlobalParas.LoadUsersFromFile(MainActivity.this);
		Update();
	}

	@Override
	protected void initializeComponent() {
		super.initializeComponent();
		initCtrls();
	}

	private void initCtrls() {
		tv_main_saleUn = (BadgeView) findViewById(R.id.tv_main_saleUn);
		tv_main_sendUn = (BadgeView) findViewById(R.id.tv_main_sendUn);
		tv_main_installUn = (BadgeView) findViewById(R.id.tv_main_installUn);
		tv_main_maintainUn = (BadgeView) findViewById(R.id.tv_main_maintainUn);
		tv_main_tixingBV = (BadgeView) findViewById(R.id.tv_main_tixingBV);

	}

	/**
	 * Counts are refreshed and push services re-initialized on every resume, both before
	 * super.onResume runs.
	 */
	@Override
	protected void onResume() {
		refreshUnUpload();

		initGetui();

		super.onResume();
	}

	private void refreshUnUpload() {
		// The DAO is created lazily on the first resume, and delData(7) runs only then, once per
		// activity instance.
		if (scanDao == null) {
			scanDao = new ScanDao(getApplicationContext());
			scanDao.delData(7);
		}
		if (tv_main_saleUn == null)
			initCtrls();
		// These counts come from the local database per scan type, so they reflect data on the
		// device, not the server.
		int sale = scanDao.getUnUploadCount(Enums.EScanType.SaleScan.value);
		int send = scanDao.getUnUploadCount(Enums.EScanType.DistributionScan.value);
		int maintain = scanDao.getUnUploadCount(Enums.EScanType.MaintainScan.value);
		int install = scanDao.getUnUploadCount(Enums.EScanType.InstallScan.value);
		tv_main_saleUn.setText(String.valueOf(sale));
		if (sale==0){
			tv_main_saleUn.setVisibility(View.INVISIBLE);
		}else{
			tv_main_saleUn.setVisibility(View.VISIBLE);
		}

		tv_main_sendUn.setText(String.valueOf(send));
		if (send==0){
			tv_main_sendUn.setVisibility(View.INVISIBLE);
		}else{
			tv_main_sendUn.setVisibility(View.VISIBLE);
		}

		// This badge first shows the local unuploaded install count and is later replaced by the
		// server's pending-install count when that response arrives.
		tv_main_installUn.setText(String.valueOf(install));
		if (install==0){
			tv_main_installUn.setVisibility(View.INVISIBLE);
		}else{
			tv_main_installUn.setVisibility(View.VISIBLE);
		}

		tv_main_maintainUn.setText(String.valueOf(maintain));
		if (maintain==0){
			tv_main_maintainUn.setVisibility(View.INVISIBLE);
		}else{
			tv_main_maintainUn.setVisibility(View.VISIBLE);
		}

		// Overwrites the local maintain count just shown with getMaintainPref's result, which is
		// always 0, so the maintain badge stays hidden until the server count arrives through
		// hongdianhandler.
		int maintanNum = getMaintainPref();
		tv_main_maintainUn.setText(String.valueOf(maintanNum));
		if (maintanNum==0){
			tv_main_maintainUn.setVisibility(View.INVISIBLE);
		}else{
			tv_main_maintainUn.setVisibility(View.VISIBLE);
		}
	}

	private void Update() {
		// Update runs only from onCreate, so logging in later does not start the download thread
		// or the update check in this instance.
		if (application.GlobalParas.IsLogined()) {
			// 启动传输线程
			DownloadThread.getInstance((QCFAppApplication) getApplicationContext()).startThread();
			// Any exception from the version lookup or the updater is printed and swallowed, so a
			// failed update check never stops the home screen from opening.
			try {
				String ver = ((QCFAppApplication) getApplicationContext()).getVersionName();
				VUpdate update = new VUpdate();
				WebService service = new WebService();
				service.StrictMode();
				update.Init("http://www.service-portal.example:8081/Update.ashx", ver, "QFCApp", MainActivity.this);
				update.Start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	//营销扫码
	public void Sale(View v) {
		Toast.makeText(this, "正在研发中...", Toast.LENGTH_SHORT).show();
	}

	//配送
	public void send(View v) {
		Toast.makeText(this, "正在研发中...", Toast.LENGTH_SHORT).show();
	}

	//整理安装
	public void setup(View v) {
		// Opens the install panel, which loads its own pending-install badge.
		Intent intent=new Intent(MainActivity.this,InstallPanelActivity.class);
		intent.putExtra("function","install");
		startActivity(intent);
	}

	//维保扫码
	public void MaintainScan(View v) {
		Intent intent=new Intent(MainActivity.this,MaintainPanelActivity.class);
		intent.putExtra("function","maintain");
		startActivity(intent);
	}


	//上传数据
	public void upload(View v) {
		startActivity(new Intent(this, UnUploadActivity.class));
	}

	//我的文档
	public void myfile(View v) {
		startActivity(new Intent(this, MeActivity.class));
	}

	//消息提醒
	public void aboutMe(View v) {
		String userid = getLoginUserId();
		System.out.println("用户ID是："+userid);
		// An ID of "0" means no stored login: the user is sent to the login screen, and the
		// reminder page is not opened afterwards.
		if (userid == null || userid.equals("") || userid.equals("0")) {
			Intent intent = new Intent(this, LoginExActivity.class);
			startActivity(intent);
		} else {
			Intent intent=new Intent(MainActivity.this,WebActivity.class);
			intent.putExtra("function","tixing");
			startActivity(intent);
		}
	}


	//退出系统
	public void exitSys(View v) {
		finish();
	}

	@Override
	protected void GotoUrl(String url) {
		if (IsEmptyString(url)) {
		}
	}

	@Override
	protected boolean IsEmptyString(String s) {
		if (s == null || s.equals("")) return true;
		return false;
	}

	public void initGetui() {
		PushManager.getInstance().initialize(this.getApplicationContext(), GetuiReceiver.class);
		PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GetuiIntentService.class);
	}


	public int getMaintainPref() {
		String userid = getLoginUserId();

		// With a stored user, starts all three server fetches and returns 0 at once, so the counts
		// reach the badges only through hongdianhandler; with ID "0" no request is made.
		if (userid == null || userid.equals("") || userid.equals("0")){return 0;}
		else {
			getMaintainNumber(userid);
			getTiXingNumber(userid);
			getInstallNumber(userid);
		}
		return 0;
	}

	public String getLoginUserId() {
		long useridLong = getSharedPreferences("loginUser", MODE_PRIVATE).getLong("ID", 0);
		return String.valueOf(useridLong);
	}


	//Handler更新红点
	Handler hongdianhandler = new Handler() {
		// 3是安装，1是维保，2是提醒
		public void handleMessage(Message msg) {
			// msg.arg1 carries the count, and 0 hides the badge. Messages are handled on the
			// looper of the thread that constructed the activity.
			switch (msg.what) {
				case MainTainNumber:
					int maintanNum = msg.arg1;
					tv_main_maintainUn.setText(String.valueOf(maintanNum));
					if (maintanNum==0){
						tv_main_maintainUn.setVisibility(View.INVISIBLE);
					}else{
						tv_main_maintainUn.setVisibility(View.VISIBLE);
					}
					break;
				case TiXingNumber:
					int tixingNum = msg.arg1;
					tv_main_tixingBV.setText(String.valueOf(tixingNum));
					if (tixingNum==0){
						tv_main_tixingBV.setVisibility(View.INVISIBLE);
					}else {
						tv_main_tixingBV.setVisibility(View.VISIBLE);
					}
					break;
				case InstallNumber:
					int installNumber = msg.arg1;
					tv_main_installUn.setText(String.valueOf(installNumber));
					if (installNumber==0){
						tv_main_installUn.setVisibility(View.INVISIBLE);
					}else{
						tv_main_installUn.setVisibility(View.VISIBLE);
					}
					break;
			}
		}
	};
	// 获取维保待办总数
	public void getMaintainNumber(String userid) {
		// Builds a client with 10-second timeouts and installs it as the shared OkHttpUtils
		// client; each of the three fetches does this in turn.
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10000L, TimeUnit.MILLISECONDS)
				.readTimeout(10000L, TimeUnit.MILLISECONDS)
				.build();
		OkHttpUtils.initClient(okHttpClient);
		String MainTainUrl = "http://www.service-portal.example/portal/App/Repair/UnRepairList.aspx?action=loadRecord&userId=" + userid;
		OkHttpUtils.get().url(MainTainUrl).build()
				.execute(new StringCallback() {

					// Errors are ignored, so on failure the badge keeps its last value.
					@Override
					public void onError(Call arg0, Exception arg1, int arg2) {
					}

					@Override
					public void onResponse(String arg0, int arg1) {
						// Counts markers by length difference: two 14-char "MaintainScanId"
						// markers in a 100-char body leave 72 chars, so (100-72)/14 = 2.
						// replaceAll reads the marker as a regex, which matches literally here
						// because it is plain letters.
						int startlength = arg0.length();
						String reportbuff = "MaintainScanId";
						int endlenth = arg0.replaceAll(reportbuff, "").length();
						int n = (startlength - endlenth) / reportbuff.length();
						Message msg = new Message();
						msg.what = MainTainNumber;
						msg.arg1 = n;
						hongdianhandler.sendMessage(msg);
						System.out.println("计算数量是："+n);

					}
				});

	}
	//获取安装待办总数
	public void getInstallNumber(String userid) {
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10000L, TimeUnit.MILLISECONDS)
				.readTimeout(10000L, TimeUnit.MILLISECONDS)
				.build();
		OkHttpUtils.initClient(okHttpClient);
		String InstallUrl = "http://www.service-portal.example/portal/App/Repair/UnInstallList.aspx?action=loadRecord&userId=" + userid;
		OkHttpUtils.get().url(InstallUrl).build()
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
						msg.what = InstallNumber;
						msg.arg1 = n;
						hongdianhandler.sendMessage(msg);
					}
				});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode,resultCode,data);
	}



	//获取提醒待办总数
	public void getTiXingNumber(String userid) {
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10000L, TimeUnit.MILLISECONDS)
				.readTimeout(10000L, TimeUnit.MILLISECONDS)
				.build();
		OkHttpUtils.initClient(okHttpClient);
		String TiXingUrl = "http://www.service-portal.example/portal/App/Repair/RemindClientList.aspx?action=loadRecord&userId=" + userid;
		OkHttpUtils.get().url(TiXingUrl).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call arg0, Exception arg1, int arg2) {
					}

					@Override
					public void onResponse(String arg0, int arg1) {


						// Unlike the other fetches, reminders are counted by regex matches of the
						// exact text "HandleStatus": 0, with one space after the colon.
						int result = countInnerStr(arg0, "\"HandleStatus\": 0");
						Message msg = new Message();
						msg.what = TiXingNumber;
						msg.arg1 = result;
						hongdianhandler.sendMessage(msg);
					}
				});
	}


	/**
	 * Counts non-overlapping matches of patternStr compiled as a regex, so any metacharacters in
	 * it are not taken literally; input with no match gives 0.
	 */
	public int countInnerStr(String str, String patternStr) {
		// 模式与匹配
		int count = 0;
		Pattern r = Pattern.compile(patternStr);
		Matcher m = r.matcher(str);
		while (m.find()) {
			count++;
		}
		return count;
	}
}
