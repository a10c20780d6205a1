/*
 * Barcode-scan screen that requires a logged-in user and turns each handled code into a product
 * page. On creation it checks the login state. Without a login it opens the login screen for a
 * result. Push services start only after that screen returns RESULT_OK; any other result closes
 * this screen. With a login already present, push services start at once. A handled barcode is
 * passed to ProdViewActivity as a URL.
 */
package com.kk.qfcapp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.kk.comlib.activity.LoginExActivity;
import com.kk.qfcapp.getui.GetuiIntentService;
import com.kk.qfcapp.getui.GetuiReceiver;
import com.kk.qfcapp.service.QCFAppApplication;
import com.dorbevia.vscrm.BarcodeScanActivity;

public class BarcodeScanExActivity extends BarcodeScanActivity {
	protected QCFAppApplication application;
	int RequestCodeLogin = 300;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		application = (QCFAppApplication) getApplicationContext();
		super.onCreate(savedInstanceState);
		if (!application.GlobalParas.IsLogined()) {
			ShowMsg("使用此功能请先登录!");
			Intent intent = new Intent(this, LoginExActivity.class);
			startActivityForResult(intent, RequestCodeLogin);
		} else {
			initGetui();
		}
	}

	public void initGetui() {
		PushManager.getInstance().initialize(this.getApplicationContext(), GetuiReceiver.class);
		PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GetuiIntentService.class);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RequestCodeLogin) {
			if (resultCode == RESULT_OK) {
				initGetui();
			} else {
				ShowMsg("没有成功登录，返回。");
				finish();
			}
			return;
		}
	}


	public void ShowMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	 public void HandleKKBarcode(String context, String strbarcode) {
		// The first argument, not strbarcode, is used as the target URL; strbarcode is ignored.
		GotoUrl(context);

	}

	protected void GotoUrl(String url) {
		// A null or empty URL opens nothing.
		if (!IsEmptyString(url)) {
			Intent intent = new Intent(this, ProdViewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("isAddOptFlag", true);
			startActivity(intent);
		}
	}

	protected boolean IsEmptyString(String s) {
		if (s == null || s.equals("")) return true;
		return false;
	}

}
