/*
 * Login screen. When the button is pressed it checks that both fields are filled, then sends
 * UserName and Password with the Login action through RequestComm on a background AsyncTask. The
 * reply is parsed as a RespondHead. On success its message carries the user as JSON, which
 * GlobalParas.SaveUsersToFile stores before the screen returns RESULT_OK.
 */
package com.kk.comlib.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.kk.comlib.R;
import com.kk.comlib.util.Enums;
import com.kk.comlib.util.GsonUtil;
import com.kk.comlib.vscrm.RequestComm;
import com.kk.comlib.vscrm.RespondHead;

/**
 * Log in with user name and password on the portal; the user is kept (GlobalParas and the
 * "loginUser" preferences) and the screen finishes with RESULT_OK.
 */
public class LoginExActivity extends BaseTitleActivity {
	private EditText et_username;
	private EditText et_pwd;

	/** The user as the portal's Login reply gives it. */
	static class LoginUser {
		long ID;
		String UserName;
		String Mobile;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTitle = true;
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		setTitle("登录");
	}

	@Override
	protected void initializeComponent() {
		super.initializeComponent();
		et_username = (EditText) findViewById(R.id.et_username);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// Only the user name is trimmed; the password is sent exactly as typed.
		final String userName = et_username.getText().toString().trim();
		final String password = et_pwd.getText().toString();
		if (userName.length() == 0 || password.length() == 0) {
			ShowMsg("用户名和密码不能为空!");
			return;
		}
		new AsyncTask<Void, Void, RespondHead>() {
			@Override
			protected RespondHead doInBackground(Void... params) {
				try {
					String res = RequestComm.request(new String[] { "UserName", "Password" },
							new String[] { userName, password }, application, Enums.EAction.Login);
					return GsonUtil.jsonToBean(res, RespondHead.class);
				} catch (Exception ex) {
					// Any network or parse failure becomes null, which onPostExecute reports as a
					// network error.
					ex.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(RespondHead head) {
				if (head == null) {
					ShowMsg("登录失败,请检查网络!");
				} else if (head.Error != 0) {
					ShowMsg(head.getMessage());
				} else {
					LoginUser user = GsonUtil.jsonToBean(head.getMessage(), LoginUser.class);
					application.GlobalParas.SaveUsersToFile(LoginExActivity.this, user.ID, user.UserName, user.Mobile);
					setResult(RESULT_OK);
					finish();
				}
			}
		}.execute();
	}
}
