/*
 * Shows one portal list page in a WebView for the logged-in user, and lets the pending repair and
 * install pages start a scan. initializeValues maps the "function" extra to a title and a page,
 * then loads that page with the user's ID as userId. Any other function, such as "tixing", gets
 * the reminder list. A page calls the qfc bridge, which moves to the UI thread and runs startScan.
 */
package com.kk.qfcapp;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kk.comlib.activity.BaseTitleActivity;
import com.kk.comlib.util.Enums;
import com.kk.qfcapp.service.QCFAppApplication;

/**
 * Shows the portal page of its "function" for the logged-in user. The pending repair and install
 * pages start a scan of their type through the JavaScript bridge "qfc" (qfc.scan()).
 */
public class WebActivity extends BaseTitleActivity {
	private static final String PORTAL_URL = "http://www.service-portal.example/portal/App/Repair/";
	WebView web_view;
	String function;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTitle = true;
		bNeedLogin = true;
		isShowUploadDownIco = false;
		setContentView(R.layout.activity_web);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initializeComponent() {
		super.initializeComponent();
		web_view = (WebView) findViewById(R.id.web_view);
		web_view.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links inside this view instead of handing them to a browser.
		web_view.setWebViewClient(new WebViewClient());
		web_view.addJavascriptInterface(new ScanBridge(), "qfc");
	}

	@Override
	protected void initializeValues() {
		super.initializeValues();
		function = getIntent().getStringExtra("function");
		String page;
		if ("maintain".equals(function)) {
			setTitle("待维修");
			page = "UnRepairList.aspx";
		} else if ("maintaindata".equals(function)) {
			setTitle("维修记录");
			page = "RepairList.aspx";
		} else if ("install".equals(function)) {
			setTitle("待安装");
			page = "UnInstallList.aspx";
		} else if ("installData".equals(function)) {
			setTitle("安装记录");
			page = "InstallList.aspx";
		} else {
			setTitle("消息提醒");
			page = "RemindClientList.aspx";
		}
		// For "maintain" and user 1001, the URL ends in UnRepairList.aspx?userId=1001.
		web_view.loadUrl(PORTAL_URL + page + "?userId=" + application.GlobalParas.UserID);
	}

	/** From a pending order: the scan type is set and the scan menu opens. */
	void startScan() {
		Enums.EScanType scanType;
		if ("maintain".equals(function)) {
			scanType = Enums.EScanType.MaintainScan;
		} else if ("install".equals(function)) {
			scanType = Enums.EScanType.InstallScan;
		} else {
			// The record pages and the reminders have no scan type, so nothing starts.
			return;
		}
		((QCFAppApplication) application).setSendScanType(scanType);
		startActivity(new Intent(this, ScanChoseOptActivity.class));
	}

	class ScanBridge {
		@JavascriptInterface
		public void scan() {
			// Bridge methods run on a WebView thread, not the UI thread, so the activity work is
			// posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startScan();
				}
			});
		}
	}
}
