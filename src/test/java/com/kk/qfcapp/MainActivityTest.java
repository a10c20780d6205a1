/*
 * Tests MainActivity's start-up counts and its buttons: local pending scans shown per type, old
 * scans purged, server counts filled in later, and which button opens which page.
 */
package com.kk.qfcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.kk.comlib.util.Enums;
import com.kk.qfcapp.dao.ScanDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

public class MainActivityTest extends AppTestBase {

	@Test
	public void startShowsLocalPendingScansAndTheServersCounts() {
		addScan(Enums.EScanType.SaleScan, "080000", new Date());
		// 8 * 86400000 ms is eight days ago.
		addScan(Enums.EScanType.DistributionScan, "080100", new Date(System.currentTimeMillis() - 8 * 86400000L));
		login();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		TextView sale = main.findViewById(R.id.tv_main_saleUn);
		assertEquals("1", sale.getText().toString());
		assertEquals(View.VISIBLE, sale.getVisibility());
		// the scan older than 7 days is purged
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_main_sendUn).getVisibility());
		// A count of zero in the store shows the old scan was deleted, not merely hidden.
		assertEquals(0, new ScanDao(app).getUnUploadCount(Enums.EScanType.DistributionScan.value));
		// user 1001 has two pending repairs, one pending install and two reminders not handled
		TextView maintain = main.findViewById(R.id.tv_main_maintainUn);
		TextView install = main.findViewById(R.id.tv_main_installUn);
		TextView tixing = main.findViewById(R.id.tv_main_tixingBV);
		// The server counts arrive asynchronously, so the test waits until all three badges show
		// them.
		waitFor(() -> maintain.getText().toString().equals("2") && install.getText().toString().equals("1")
				&& tixing.getText().toString().equals("2"));
		assertEquals(View.VISIBLE, tixing.getVisibility());
	}

	@Test
	public void saleAndDistributionAreNotReadyYet() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.Sale(null);
		assertEquals("正在研发中...", ShadowToast.getTextOfLatestToast());
		main.send(null);
		// send also shows a toast, which makes two.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void uploadOpensThePendingList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.upload(null);
		// upload opens the list of scans not yet uploaded.
		assertEquals(UnUploadActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void myFileOpensMyPageAndExitFinishes() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.myfile(null);
		Intent me = nextStarted();
		assertEquals("com.dorbevia.vscrm.MeActivity", me.getComponent().getClassName());
		main.exitSys(null);
		// exitSys finishes the main page.
		assertTrue(main.isFinishing());
	}
}
