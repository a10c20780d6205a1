/*
 * Tests the repair and install panels' badges and links. It also checks that the pending pages
 * reach the scan menu, either through the qfc bridge or by calling startScan directly.
 */
package com.kk.qfcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.kk.comlib.util.Enums;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PanelsTest extends AppTestBase {

	@Test
	public void installPanelShowsPendingInstallsAndOpensItsPages() {
		login();
		InstallPanelActivity panel = Robolectric.buildActivity(InstallPanelActivity.class).setup().get();
		TextView badge = panel.findViewById(R.id.tv_main_maintain);
		// User 1001 has one pending install on the portal, and the badge shows it once the count
		// arrives.
		waitFor(() -> badge.getText().toString().equals("1") && badge.getVisibility() == View.VISIBLE);

		// On both panels, rlSale opens the pending list and rlDistributionScan opens the records.
		panel.findViewById(R.id.rlSale).performClick();
		assertEquals("install", nextStarted().getStringExtra("function"));
		panel.findViewById(R.id.rlDistributionScan).performClick();
		Intent data = nextStarted();
		assertEquals(WebActivity.class.getName(), data.getComponent().getClassName());
		assertEquals("installData", data.getStringExtra("function"));
	}

	@Test
	public void maintainPanelShowsPendingRepairsAndOpensItsPages() {
		login();
		MaintainPanelActivity panel = Robolectric.buildActivity(MaintainPanelActivity.class).setup().get();
		TextView badge = panel.findViewById(R.id.tv_main_maintain);
		waitFor(() -> badge.getText().toString().equals("2"));
		// The records badge stays hidden on the repair panel.
		assertEquals(View.INVISIBLE, panel.findViewById(R.id.tv_main_maintaindata).getVisibility());

		panel.findViewById(R.id.rlDistributionScan).performClick();
		assertEquals("maintaindata", nextStarted().getStringExtra("function"));
	}

	@Test
	public void pendingRepairPageStartsAMaintenanceScan() throws Exception {
		login();
		MaintainPanelActivity panel = Robolectric.buildActivity(MaintainPanelActivity.class).setup().get();
		panel.findViewById(R.id.rlSale).performClick();
		// The page is built from the very intent the panel started, so it carries function
		// "maintain".
		WebActivity web = Robolectric.buildActivity(WebActivity.class, nextStarted()).setup().get();

		WebView view = web.findViewById(R.id.web_view);
		String url = shadowOf(view).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/Repair/UnRepairList.aspx?userId=1001"));
		// Fetches the page from the portal stub to check that it really links to the bridge.
		try (InputStream in = new URL(url).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("javascript:qfc.scan()"));
		}

		((WebActivity.ScanBridge) shadowOf(view).getJavascriptInterface("qfc")).scan();
		waitFor(() -> app.getSendScanType() == Enums.EScanType.MaintainScan);
		assertEquals(ScanChoseOptActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void pendingInstallPageStartsAnInstallScanAndRecordsPageDoesNot() {
		login();
		Intent intent = new Intent(app, WebActivity.class).putExtra("function", "install");
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		// startScan is called directly, without the bridge or its move to the UI thread.
		web.startScan();
		assertEquals(Enums.EScanType.InstallScan, app.getSendScanType());
		assertEquals(ScanChoseOptActivity.class.getName(), nextStarted().getComponent().getClassName());

		intent = new Intent(app, WebActivity.class).putExtra("function", "installData");
		web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		// For installData, startScan returns early, so no activity starts.
		web.startScan();
		assertEquals(null, nextStarted());
	}
}
