/*
 * Tests the product page ProdViewActivity from a scanned URL, through its checks, to the stored
 * scan. It also covers the screens the page leads to: the address pickers, the locating page and
 * the maintenance form. Each test logs in, sets the scan type on the app where it matters, and
 * waits for the product name, which the portal lookup fills in asynchronously. Stored scans are
 * then read back through ScanDao.
 */
package com.kk.qfcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.net.ConnectivityManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.kk.comlib.activity.BaseTitleActivity;
import com.kk.comlib.util.Enums;
import com.kk.qfcapp.dao.ScanDao;
import com.kk.qfcapp.model.QFCAppGetUserProduct;
import com.kk.qfcapp.model.ScanVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class ProductTest extends AppTestBase {

	/**
	 * isAdd is sent as isAddOptFlag; the tests pass true to add a scan and false to view one
	 * already stored.
	 */
	private ProdViewActivity openProduct(String barcode, boolean isAdd) {
		Intent intent = new Intent(app, ProdViewActivity.class)
				.putExtra("url", "http://www.product-card.example/pc/App/Product.aspx?Barcode=" + barcode)
				.putExtra("isAddOptFlag", isAdd);
		return Robolectric.buildActivity(ProdViewActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Picks 浙江省 and fills in the consumer 王五. */
	private static void fillConsumer(ProdViewActivity page) {
		// Only the province picker is answered, with ID 2; the install tests show this is enough
		// for Next.
		page.SelectProCity(null);
		Intent provinces = shadowOf(page).getNextStartedActivityForResult().intent;
		shadowOf(page).receiveResult(provinces, Activity.RESULT_OK, new Intent().putExtra("ID", 2).putExtra("AddressName", "浙江省"));
		((EditText) page.findViewById(R.id.et_consumer_consumerName)).setText("王五");
		((EditText) page.findViewById(R.id.et_consumer_tel)).setText("13933334444");
	}

	@Test
	public void productPageChecksTheConsumerThenStoresTheScan() {
		login();
		app.setSendScanType(Enums.EScanType.MaintainScan);
		ProdViewActivity page = openProduct("6930000000011", true);
		waitFor(() -> text(page, R.id.tv_pro_name_val).equals("燃气热水器"));
		assertEquals("6930000000011", text(page, R.id.tv_pro_no_val));

		// Next checks the address first: with no province, city or detailed address, the page
		// refuses with a toast.
		page.Next(null);
		assertEquals("请先补录 省,市,详细地址后才能进行下一步操作!", ShadowToast.getTextOfLatestToast());

		page.SelectProCity(null);
		Intent provinces = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(OutAddrList.class.getName(), provinces.getComponent().getClassName());
		shadowOf(page).receiveResult(provinces, Activity.RESULT_OK, new Intent()
				.putExtra(BaseTitleActivity.STR_I_PARA_ID, 1).putExtra(BaseTitleActivity.STR_I_PARA_ADDR_NAME, "广东省"));
		// Choosing a province at once opens the city picker with that province as the parent.
		Intent cities = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(1, cities.getIntExtra(BaseTitleActivity.STR_I_PARA_PID, 0));
		shadowOf(page).receiveResult(cities, Activity.RESULT_OK, new Intent()
				.putExtra(BaseTitleActivity.STR_I_PARA_ID, 101).putExtra(BaseTitleActivity.STR_I_PARA_ADDR_NAME, "广州市"));
		assertEquals("广州市", text(page, R.id.tv_consumer_city));

		// With the address filled in, the consumer's name is checked next.
		page.Next(null);
		assertEquals(" 消费者姓名不能为空!", ShadowToast.getTextOfLatestToast());

		((EditText) page.findViewById(R.id.et_consumer_consumerName)).setText("李四");
		((EditText) page.findViewById(R.id.et_consumer_tel)).setText("13911112222");
		// With a name and a phone number set, the maintenance scan is stored and the maintenance
		// form opens.
		page.Next(null);
		Intent form = nextStarted();
		assertEquals(MaintainActivity.class.getName(), form.getComponent().getClassName());
		ScanVO stored = new ScanDao(app).getUnUploadBarTopOneByBarcode("6930000000011", Enums.EScanType.MaintainScan.value);
		assertEquals("李四", stored.ConsumerName);
		assertEquals("广东省", stored.ProviceName);
		assertEquals(101, stored.CityID);
		// The stored image prefix equals getHalfImgPath(-2), the same value addScan writes.
		assertEquals(app.getHalfImgPath(-2), stored.ImgPreName);
	}

	@Test
	public void anInstallScanStoresTheRemarkThenOpensThePhotos() {
		login();
		app.setSendScanType(Enums.EScanType.InstallScan);
		ProdViewActivity page = openProduct("6930000000011", true);
		waitFor(() -> text(page, R.id.tv_pro_name_val).equals("燃气热水器"));
		fillConsumer(page);
		((EditText) page.findViewById(R.id.et_consumer_remark)).setText("门口交货");

		// An install scan skips the form, keeps the remark and goes straight to the photo screen.
		page.Next(null);
		assertEquals(QFCCaptureActivity.class.getName(), nextStarted().getComponent().getClassName());
		ScanVO stored = new ScanDao(app).getUnUploadBarTopOneByBarcode("6930000000011", Enums.EScanType.InstallScan.value);
		assertEquals("门口交货", stored.Remark);
	}

	@Test
	public void aSecondScanOfTheSameProductTodayIsWarnedOf() {
		login();
		app.setSendScanType(Enums.EScanType.InstallScan);
		addScan(Enums.EScanType.InstallScan, "100000", new Date());
		ProdViewActivity page = openProduct("6930000000011", true);
		// the consumer of the last upload is not known yet: the stored scan fills nothing in
		waitFor(() -> text(page, R.id.tv_pro_name_val).equals("燃气热水器"));
		fillConsumer(page);

		// A pending install scan of this barcode from today brings up a warning that names the
		// type.
		page.Next(null);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(warning).getMessage().toString().contains("[安装]"));
		confirm();
		// a pending scan of it exists: it is opened, not stored again
		assertEquals(QFCCaptureActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Still one pending scan: confirming opened the stored one instead of adding another.
		assertEquals(1, new ScanDao(app).getUnUploadCount(Enums.EScanType.InstallScan.value));
	}

	@Test
	public void anUnknownProductClosesThePage() {
		login();
		// The portal has no product 0000, so the page closes with the error text.
		ProdViewActivity page = openProduct("0000", true);
		waitFor(page::isFinishing);
		assertEquals("操作失败:没有该产品信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutNetworkTheProductIsNotLookedUpAndNextRefuses() {
		login();
		// With no active network the lookup is skipped, so no product is loaded and Next asks for
		// a new scan.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ProdViewActivity page = openProduct("6930000000011", true);
		assertEquals("没有连接Internet网络!", ShadowToast.getTextOfLatestToast());
		page.Next(null);
		assertEquals("请重新扫描单号后才能继续操作!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteRemovesTheStoredScan() {
		login();
		addScan(Enums.EScanType.MaintainScan, "110000", new Date());
		ProdViewActivity page = openProduct("6930000000011", false);
		waitFor(() -> text(page, R.id.tv_pro_name_val).equals("燃气热水器"));
		// Delete asks first; after confirming, the scan is removed, a toast is shown and the page
		// closes.
		page.delData(null);
		confirm();
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new ScanDao(app).getUnUploadCount(Enums.EScanType.MaintainScan.value));
		assertTrue(page.isFinishing());
	}

	@Test
	public void locatingFillsTheConsumersAddress() {
		login();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.13);
		here.setLongitude(113.26);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// GPS is enabled and has a last-known fix, so locate uses that fix without asking for an
		// update.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "广东省广州市天河路1号");
		ProdViewActivity page = openProduct("6930000000011", true);
		page.getLoc(null);
		Intent locate = shadowOf(page).getNextStartedActivityForResult().intent;
		MapControlDemo map = Robolectric.buildActivity(MapControlDemo.class, locate).setup().get();
		// The geocoder is a private field, read by reflection so that its shadow can be given the
		// address to return.
		shadowOf((Geocoder) ReflectionHelpers.getField(map, "geocoder")).setFromLocation(Collections.singletonList(address));
		map.findViewById(R.id.btn_map_ok).performClick();
		// OK before any locate is refused, because addr is still null.
		assertEquals("请先定位!", ShadowToast.getTextOfLatestToast());
		map.findViewById(R.id.btn_map_loc).performClick();
		// Geocoding runs in an AsyncTask; the state text shows the single address line once it
		// finishes.
		waitFor(() -> text(map, R.id.state).equals("广东省广州市天河路1号"));
		map.findViewById(R.id.btn_map_ok).performClick();
		assertTrue(map.isFinishing());

		// The map page's result is handed back by hand, since Robolectric does not pass it between
		// the two activities.
		shadowOf(page).receiveResult(locate, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertEquals("广东省广州市天河路1号", text(page, R.id.et_consumer_addr));
	}

	@Test
	public void maintenanceFormStoresTheWorkThenOpensThePhotos() {
		login();
		ScanVO scan = addScan(Enums.EScanType.MaintainScan, "120000", new Date());
		Intent intent = new Intent(app, MaintainActivity.class).putExtra("GetUserProduct_M", (QFCAppGetUserProduct) scan)
				.putExtra("isAddOptFlag", true);
		MaintainActivity form = Robolectric.buildActivity(MaintainActivity.class, intent).setup().get();
		((EditText) form.findViewById(R.id.et_maintain_fault)).setText("不点火");
		((EditText) form.findViewById(R.id.et_maintain_solution)).setText("更换点火针");
		// The unfinished choice is stored as HandleStatus 1.
		form.findViewById(R.id.radioUnFinish).performClick();
		// Next saves the fault, solution and status to the stored scan and opens the photos with
		// the updated product.
		form.Next(null);

		ScanVO stored = new ScanDao(app).getUnUploadBarTopOneByBarcode("6930000000011", Enums.EScanType.MaintainScan.value);
		assertEquals("不点火", stored.Fault);
		assertEquals("更换点火针", stored.Solution);
		assertEquals(1, stored.HandleStatus);
		Intent photos = nextStarted();
		assertEquals(QFCCaptureActivity.class.getName(), photos.getComponent().getClassName());
		// The product passed on already carries the new fault.
		assertEquals("不点火", ((QFCAppGetUserProduct) photos.getSerializableExtra("GetUserProduct_M")).Fault);
	}
}
