/*
 * Gives each Robolectric test a newly started portal stub and the application object. It also
 * provides helpers for logging in, draining the main looper, answering dialogs, reading started
 * activities and storing a pending scan.
 */
package com.kk.qfcapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.kk.comlib.util.Enums;
import com.kk.qfcapp.dao.ScanDao;
import com.kk.qfcapp.model.ScanVO;
import com.kk.qfcapp.service.QCFAppApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.function.BooleanSupplier;

import portal.PortalStub;

/** Every test runs the app from its manifest against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected PortalStub portal;
	protected QCFAppApplication app;

	@Before
	public void startPortal() throws Exception {
		// The stub starts before each test and stops after it, so portal data changed by one test
		// never reaches the next.
		portal = PortalStub.start().useAsProxy();
		app = (QCFAppApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopPortal() {
		portal.stop();
	}

	protected void login() {
		// Stores user 1001 straight into preferences, so tests skip the Login request.
		app.GlobalParas.SaveUsersToFile(app, 1001, "tech01", "13800000001");
	}

	/** Runs the main looper until the condition holds (background work posts back to it). */
	protected static void waitFor(BooleanSupplier condition) {
		// Polls every 20 ms and fails after 15 s. Each pass idles the main looper so that
		// AsyncTask results posted to it get delivered.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException ex) {
				throw new RuntimeException(ex);
			}
		}
	}

	/** Presses OK on the dialog shown last. */
	protected static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Intent nextStarted() {
		// Pops the next started activity, or null when none was started.
		return shadowOf(app).getNextStartedActivity();
	}

	/** A pending scan of the product 6930000000011 of the given type, scanned at the given time. */
	protected ScanVO addScan(Enums.EScanType type, String scanTime, Date when) {
		app.setSendScanType(type);
		app.setScanTime(scanTime);
		ScanVO model = new ScanVO();
		model.ScanTime = when;
		model.ScanType = type.value;
		// getHalfImgPath(-2) is the same prefix ProductTest expects a product page to store.
		model.ImgPreName = app.getHalfImgPath(-2);
		model.Barcode = "6930000000011";
		model.ShowBarcode = "6930000000011";
		model.ProductID = 1;
		model.ProductName = "燃气热水器";
		model.ConsumerName = "张三";
		model.ConsumerMobile = "13900000000";
		model.ProviceID = 1;
		model.CityID = 101;
		new ScanDao(app).addRecord(model);
		return model;
	}
}
