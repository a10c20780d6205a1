/*
 * Shows the logged-in user's name and mobile number and the app's version, with buttons to open
 * the login screen or clear the stored user. The text is refreshed in onResume, so a login done on
 * LoginExActivity shows when the user returns.
 */
package com.dorbevia.vscrm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kk.comlib.activity.BaseTitleActivity;
import com.kk.comlib.activity.LoginExActivity;

/**
 * My page: who is logged in and the app's version; switch user or log out.
 */
public class MeActivity extends BaseTitleActivity {
	private TextView tvUserName;
	private TextView tvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate because BaseTitleActivity reads it there. The layout is also
		// set first, so initializeComponent runs inside super.onCreate, after application is
		// assigned.
		isShowTitle = true;
		setContentView(R.layout.activity_me);
		super.onCreate(savedInstanceState);
		setTitle("我的");
	}

	@Override
	protected void initializeComponent() {
		super.initializeComponent();
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvVersion = (TextView) findViewById(R.id.tvVersion);
		findViewById(R.id.btn_ChangeUser).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MeActivity.this, LoginExActivity.class));
			}
		});
		findViewById(R.id.btn_ExitUser).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				application.GlobalParas.ClearUsersFromFile(MeActivity.this);
				// The stored user is cleared first, so showUser then shows the logged-out text.
				showUser();
				ShowMsg("已退出登录");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		showUser();
	}

	private void showUser() {
		if (application.GlobalParas.IsLogined()) {
			tvUserName.setText(String.format("%s (%s)", application.GlobalParas.UserName, application.GlobalParas.Mobile));
		} else {
			tvUserName.setText("未登录");
		}
		tvVersion.setText(String.format("版本: %s.%s", application.GlobalParas.MainVersion(),
				application.GlobalParas.SubVersion()));
	}
}
