/*
 * Tests the login flow: the portal refusing and accepting a login, the login prompt of pages that
 * need one, and the My page's display, log-out and change-user buttons.
 */
package com.kk.qfcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbevia.vscrm.MeActivity;
import com.kk.comlib.activity.LoginExActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	/**
	 * Types tech01 and the given password, then presses login; the same launch intent is used for
	 * each try.
	 */
	private LoginExActivity logIn(Intent intent, String password) {
		LoginExActivity login = Robolectric.buildActivity(LoginExActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("tech01");
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void remindersAskForLogInThenOpenThePortalPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.aboutMe(null);
		Intent loginIntent = nextStarted();
		assertEquals(LoginExActivity.class.getName(), loginIntent.getComponent().getClassName());

		// A wrong password leaves the login page open and nobody logged in.
		LoginExActivity refused = logIn(loginIntent, "wrong");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(refused.isFinishing());
		assertFalse(app.GlobalParas.IsLogined());

		LoginExActivity login = logIn(loginIntent, "123456");
		// The portal answers asynchronously, so the test waits for the page to finish with
		// RESULT_OK.
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(app.GlobalParas.IsLogined());
		assertEquals("13800000001", app.getSharedPreferences("loginUser", 0).getString("Mobile", ""));

		main.aboutMe(null);
		Intent web = nextStarted();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// Once logged in, aboutMe opens the portal page with function "tixing", which WebActivity
		// treats as the reminder list.
		assertEquals("tixing", web.getStringExtra("function"));
	}

	@Test
	public void panelWithoutLogInAsksAndClosesWhenNotLoggedIn() {
		MaintainPanelActivity panel = Robolectric.buildActivity(MaintainPanelActivity.class).setup().get();
		Intent loginIntent = shadowOf(panel).getNextStartedActivityForResult().intent;
		assertEquals(LoginExActivity.class.getName(), loginIntent.getComponent().getClassName());
		// Cancelling the login page makes the panel close as well.
		shadowOf(panel).receiveResult(loginIntent, Activity.RESULT_CANCELED, null);
		assertTrue(panel.isFinishing());
	}

	@Test
	public void myPageShowsTheUserAndLogsOut() {
		login();
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		assertEquals("tech01 (13800000001)", ((TextView) me.findViewById(R.id.tvUserName)).getText().toString());
		assertEquals("版本: 1.3", ((TextView) me.findViewById(R.id.tvVersion)).getText().toString());

		me.findViewById(R.id.btn_ExitUser).performClick();
		assertFalse(app.GlobalParas.IsLogined());
		// Logging out empties the stored ID as well as the fields.
		assertEquals(0, app.getSharedPreferences("loginUser", 0).getLong("ID", 0));
		assertEquals("未登录", ((TextView) me.findViewById(R.id.tvUserName)).getText().toString());

		me.findViewById(R.id.btn_ChangeUser).performClick();
		// Change user opens the login page again.
		assertEquals(LoginExActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
