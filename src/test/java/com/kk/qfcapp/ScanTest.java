/*
 * Covers the scan side of the app: the scan menu's pending count and navigation, the persisted
 * scan type, the camera-driven barcode scanner, and the path from a product page to the repair
 * form. Scans are seeded with addScan and ScanDao, activities are built with Robolectric, and the
 * next started intent is inspected. The scanner is fed synthetic preview frames through
 * ShadowCamera. Several tests read private fields through ReflectionHelpers, so renaming camera,
 * bvUnUploadCount or sendScanType breaks them.
 */
package com.kk.qfcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.kk.comlib.activity.BaseTitleActivity;
import com.kk.comlib.ctrl.BadgeView;
import com.kk.comlib.util.Enums;
import com.kk.qfcapp.dao.ScanDao;
import com.kk.qfcapp.model.ScanVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

public class ScanTest extends AppTestBase {
	/**
	 * The scanner must forward this URL unchanged. The menu test expects the same Barcode value
	 * for a seeded scan.
	 */
	static final String PRODUCT_URL = "http://www.product-card.example/pc/App/Product.aspx?Barcode=6930000000011";

	@Test
	public void scanMenuCountsPendingScansAndOpensTheOnlyOne() {
		login();
		ScanVO repair = addScan(Enums.EScanType.MaintainScan, "090000", new Date());
		repair.HandleStatus = 2;
		// HandleStatus 2 is saved through UpdateMaintainInfo so the form opened at the end has a
		// stored result to show.
		new ScanDao(app).UpdateMaintainInfo(repair, repair.ImgPreName);
		ScanChoseOptActivity menu = Robolectric.buildActivity(ScanChoseOptActivity.class).setup().get();
		BadgeView badge = ReflectionHelpers.getField(menu, "bvUnUploadCount");
		// The badge counts scans not yet uploaded, so with this single seeded scan it must read 1.
		assertEquals("1", badge.getText().toString());

		// The scan time is cleared first, so the check after ViewClick proves that viewing puts
		// the pending scan's 090000 back into the image path.
		app.setScanTime("");
		// With exactly one pending scan, viewing opens its product page directly and finishes the
		// menu.
		menu.ViewClick(null);
		Intent view = nextStarted();
		assertEquals(ProdViewActivity.class.getName(), view.getComponent().getClassName());
		assertTrue(view.getStringExtra("url").endsWith("Barcode=6930000000011"));
		assertEquals("090000", app.getHalfImgPath(-2).replace(app.imgPath, ""));
		assertTrue(menu.isFinishing());

		// reopened, the repair's stored result (无法修复) is on the form
		ProdViewActivity page = Robolectric.buildActivity(ProdViewActivity.class, view).setup().get();
		// The product page fills its fields asynchronously, so the test waits for the product name
		// before filling in the form.
		waitFor(() -> ((TextView) page.findViewById(R.id.tv_pro_name_val)).getText().toString().equals("燃气热水器"));
		page.SelectProCity(null);
		Intent provinces = shadowOf(page).getNextStartedActivityForResult().intent;
		// The province picker is answered as if it returned id 1 under STR_I_PARA_ID.
		shadowOf(page).receiveResult(provinces, Activity.RESULT_OK, new Intent().putExtra(BaseTitleActivity.STR_I_PARA_ID, 1));
		((EditText) page.findViewById(R.id.et_consumer_consumerName)).setText("张三");
		((EditText) page.findViewById(R.id.et_consumer_tel)).setText("13900000000");
		page.Next(null);
		// The form is built from the intent that Next started, so it receives the consumer and
		// scan that the page carried.
		MaintainActivity form = Robolectric.buildActivity(MaintainActivity.class, nextStarted()).setup().get();
		assertTrue(((RadioButton) form.findViewById(R.id.radioUnCanFix)).isChecked());
	}

	@Test
	public void theChosenScanTypeIsReadBackAfterARestart() {
		// With nothing stored, the scan type defaults to SaleScan.
		assertEquals(Enums.EScanType.SaleScan, app.getSendScanType());
		app.setSendScanType(Enums.EScanType.InstallScan);
		// Clearing the cached field simulates a restart, so the getter must read the persisted
		// InstallScan back instead of returning the cache.
		ReflectionHelpers.setField(app, "sendScanType", null);
		assertEquals(Enums.EScanType.InstallScan, app.getSendScanType());
	}

	@Test
	public void scanMenuListsSeveralPendingScansAndStartsTheScanner() {
		addScan(Enums.EScanType.MaintainScan, "090000", new Date());
		addScan(Enums.EScanType.MaintainScan, "090500", new Date());
		ScanChoseOptActivity menu = Robolectric.buildActivity(ScanChoseOptActivity.class).setup().get();
		menu.ViewClick(null);
		// With two pending scans, viewing opens the pending list instead of a product page.
		assertEquals(UnUploadActivity.class.getName(), nextStarted().getComponent().getClassName());

		menu = Robolectric.buildActivity(ScanChoseOptActivity.class).setup().get();
		menu.ScanClick(null);
		assertEquals(BarcodeScanExActivity.class.getName(), nextStarted().getComponent().getClassName());
		menu = Robolectric.buildActivity(ScanChoseOptActivity.class).setup().get();
		menu.cancelClick(null);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void aQrCodeInTheCameraOpensItsProductPage() throws Exception {
		login();
		// A camera must be registered before the scanner opens one. The scanner's preview size
		// then sets the frame dimensions.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		BarcodeScanExActivity scanner = Robolectric.buildActivity(BarcodeScanExActivity.class).setup().get();
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();

		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height]);
		// An all-zero luminance frame holds no code, so nothing may start.
		assertEquals(null, nextStarted());

		BitMatrix code = new QRCodeWriter().encode(PRODUCT_URL, BarcodeFormat.QR_CODE, size.width, size.height);
		// The frame is sized for YUV 4:2:0, as width*height luminance bytes plus half as many
		// chroma bytes; at 640x480 that is 460800. Only the luminance plane is filled, with 0 for
		// dark modules and 255 for the rest, and the chroma bytes stay zero.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		Intent product = nextStarted();
		assertEquals(ProdViewActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(PRODUCT_URL, product.getStringExtra("url"));
		// A camera scan opens the product page as a new record, so isAddOptFlag is true. Opening a
		// pending scan from the list gives false.
		assertTrue(product.getBooleanExtra("isAddOptFlag", false));
	}

	@Test
	public void scannerAsksForLogInFirst() {
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		BarcodeScanExActivity scanner = Robolectric.buildActivity(BarcodeScanExActivity.class).setup().get();
		// Without a login, the scanner first asks LoginExActivity for a result, and cancelling
		// that finishes the scanner.
		Intent login = shadowOf(scanner).getNextStartedActivityForResult().intent;
		assertEquals("com.kk.comlib.activity.LoginExActivity", login.getComponent().getClassName());
		shadowOf(scanner).receiveResult(login, android.app.Activity.RESULT_CANCELED, null);
		assertTrue(scanner.isFinishing());
	}
}
