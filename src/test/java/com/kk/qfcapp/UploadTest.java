/*
 * Tests photo capture and upload in QFCCaptureActivity, and the pending-upload list, against the
 * portal that AppTestBase routes requests to. Photos come from answering the camera request with a
 * written file or a thumbnail. An upload starts when the page is skipped to its end and the prompt
 * is confirmed. Results are read from the portal's recorded uploads, ScanDao's pending counts,
 * files on the emulated external storage, and toasts or alert dialogs. One test swaps in its own
 * HttpServer through http.proxyPort and must put the portal back afterwards.
 */
package com.kk.qfcapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.kk.comlib.ctrl.ListViewEx;
import com.kk.comlib.ctrl.ProgressDialogEx;
import com.kk.comlib.util.Enums;
import com.kk.qfcapp.dao.ScanDao;
import com.kk.qfcapp.model.QFCAppGetUserProduct;
import com.kk.qfcapp.model.ScanVO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Random;

import portal.PortalData;

public class UploadTest extends AppTestBase {

	/**
	 * Runs before every test: it mounts external storage and creates the image folder that the
	 * photo paths point into.
	 */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Environment.getExternalStorageDirectory(), app.imgPath).mkdirs();
	}

	/**
	 * The scan is passed as its QFCAppGetUserProduct supertype under GetUserProduct_M, together
	 * with the isAddOptFlag boolean.
	 */
	private QFCCaptureActivity openPhotos(ScanVO scan, boolean isAdd) {
		Intent intent = new Intent(app, QFCCaptureActivity.class).putExtra("GetUserProduct_M", (QFCAppGetUserProduct) scan)
				.putExtra("isAddOptFlag", isAdd);
		return Robolectric.buildActivity(QFCCaptureActivity.class, intent).setup().get();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photosAreTakenThenRecordAndPicturesUploadedInChunks() throws Exception {
		login();
		ScanVO scan = addScan(Enums.EScanType.MaintainScan, "130000", new Date());
		QFCCaptureActivity photos = openPhotos(scan, true);
		// Opening the page asks the camera for a picture at once. Cancelling must leave slot 1
		// without a file.
		Intent camera = shadowOf(photos).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(photos).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertFalse(new File(app.getFullImgPath(1)).exists());

		// the camera app writes a photo where the request asks and answers OK
		photos.findViewById(R.id.imv_photo).performClick();
		camera = shadowOf(photos).getNextStartedActivityForResult().intent;
		// Random opaque colours compress poorly as JPEG, so the written file clears the 20000-byte
		// floor below. The fixed seed keeps its size the same on every run.
		int[] pixels = new int[640 * 480];
		Random random = new Random(1);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
		}
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(pixels, 640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The OK result carries an empty intent, so the activity must take the picture from the
		// file it asked for, not from a returned thumbnail.
		shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, new Intent());
		byte[] picture = Files.readAllBytes(new File(app.getFullImgPath(1)).toPath());
		assertTrue(picture.length > 20000);

		// Skipping to the end and confirming starts the upload. The page finishes only after
		// success, so the test waits for that before reading the toast.
		photos.SkipClick(null);
		confirm();
		waitFor(photos::isFinishing);
		assertEquals("上传成功!", ShadowToast.getTextOfLatestToast());

		// The portal must have received the record as Maintain for user 1001, with picture 1 byte
		// for byte. Afterwards the local file is gone and nothing of that type is pending.
		PortalData.Upload record = portal.uploads().get(0);
		assertEquals("Maintain", record.DataType);
		assertEquals(1001, record.UserID);
		assertArrayEquals(picture, record.pictures.get(1));
		assertFalse(new File(app.getFullImgPath(1)).exists());
		assertEquals(0, new ScanDao(app).getUnUploadCount(Enums.EScanType.MaintainScan.value));
	}

	@Test
	public void anUploadThePortalRefusesIsShownAndStaysPending() throws Exception {
		ScanVO scan = addScan(Enums.EScanType.InstallScan, "135000", new Date());
		QFCCaptureActivity photos = openPhotos(scan, false);
		photos.SkipClick(null);
		confirm();
		// The refusal arrives asynchronously, so the test waits until the busy flag drops.
		waitFor(() -> !ProgressDialogEx.isBusying);
		assertEquals("操作失败:请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(photos.isFinishing());
		assertTrue(portal.uploads().isEmpty());
		assertEquals(1, new ScanDao(app).getUnUploadCount(Enums.EScanType.InstallScan.value));
	}

	@Test
	public void aPictureThePortalKeepsRefusingStaysOnTheDeviceAndTheUploadFails() throws Exception {
		ScanVO scan = addScan(Enums.EScanType.InstallScan, "136000", new Date());
		File photo = new File(app.getFullImgPath(1));
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		// a portal that takes the record but refuses every picture
		HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		refusing.createContext("/", ex -> {
			boolean picture = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).contains("Action=UploadDISMImage");
			byte[] reply = (picture ? "{\"Error\":1,\"Message\":\"图片保存失败\"}" : "{\"Error\":0,\"Message\":\"7\"}").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		refusing.start();
		// Only http.proxyPort is replaced; the proxy host is left as it was.
		System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
		try {
			QFCCaptureActivity photos = openPhotos(scan, false);
			photos.SkipClick(null);
			confirm();
			waitFor(() -> !ProgressDialogEx.isBusying);
			assertEquals("操作失败:图片上传失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		} finally {
			// Stopping the server and restoring the portal proxy in finally keeps a failed
			// assertion from leaving later tests pointed at the refusing server.
			refusing.stop(0);
			portal.useAsProxy();
		}
		// A refused picture keeps both the photo file and the pending record.
		assertTrue(photo.exists());
		assertEquals(1, new ScanDao(app).getUnUploadCount(Enums.EScanType.InstallScan.value));
	}

	@Test
	public void withoutStorageAThumbnailThatCannotBeSavedLeavesTheSlotEmpty() {
		QFCCaptureActivity photos = openPhotos(addScan(Enums.EScanType.InstallScan, "137000", new Date()), false);
		// Storage is unmounted and the folder removed after the page has opened. Saving the 40x30
		// thumbnail from the data extra therefore fails, and slot 1 must stay without a file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		new File(Environment.getExternalStorageDirectory(), app.imgPath).delete();
		photos.takePhotoClick(null);
		Intent camera = shadowOf(photos).getNextStartedActivityForResult().intent;
		shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		assertFalse(new File(app.getFullImgPath(1)).exists());
	}

	@Test
	public void photoSlotsStepForwardAndBackAndDelete() throws Exception {
		ScanVO scan = addScan(Enums.EScanType.InstallScan, "140000", new Date());
		QFCCaptureActivity photos = openPhotos(scan, false);
		TextView title = photos.findViewById(R.id.tvTitle);
		// The title shows the current slot out of five, and nextClick moves from 1/5 to 2/5.
		assertEquals("照片:1/5", title.getText().toString());
		photos.nextClick(null);
		assertEquals("照片:2/5", title.getText().toString());
		// A file is placed in slot 2 so the confirmed delete has something to remove.
		new File(app.getFullImgPath(2)).createNewFile();
		photos.delImage(null);
		confirm();
		assertFalse(new File(app.getFullImgPath(2)).exists());
		photos.backView(null);
		assertEquals("照片:1/5", title.getText().toString());
		// Going back from the first slot leaves the page.
		photos.backView(null);
		assertTrue(photos.isFinishing());
	}

	@Test
	public void pendingListShowsCountsDeletesAndViews() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		// Each photo is named from the scan's ImgPreName plus _1.jpg, directly under external
		// storage, which makes it that scan's slot-1 picture.
		File first = new File(storage, addScan(Enums.EScanType.InstallScan, "150000", new Date()).ImgPreName + "_1.jpg");
		File second = new File(storage, addScan(Enums.EScanType.InstallScan, "150500", new Date()).ImgPreName + "_1.jpg");
		first.createNewFile();
		second.createNewFile();
		UnUploadActivity list = Robolectric.buildActivity(UnUploadActivity.class).setup().get();
		TextView count = list.findViewById(R.id.tv_unupload_count);
		// The list loads asynchronously, so the test waits for the count text.
		waitFor(() -> count.getText().toString().equals("共 2 条记录!"));
		assertEquals("[安装]未上传数据", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());

		list.findViewById(R.id.bottom_3_btnDel).performClick();
		// Deleting with no row selected only warns.
		assertEquals("请先选中一条记录后再操作!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ListViewEx rows = list.findViewById(R.id.lvx_unupload);
		// Row 0 is expected to be the 150000 scan, which is why its photo is the one removed
		// below.
		rows.performItemClick(null, 0, 0);
		list.findViewById(R.id.bottom_3_btnDel).performClick();
		confirm();
		assertEquals("共 1 条记录!", count.getText().toString());
		assertEquals(1, new ScanDao(app).getUnUploadCount(Enums.EScanType.InstallScan.value));
		// the deleted scan's photo goes, the other one's stays
		assertFalse(first.exists());
		assertTrue(second.exists());

		rows.performItemClick(null, 0, 0);
		list.findViewById(R.id.bottom_3_btnUpload).performClick();
		Intent view = nextStarted();
		assertEquals(ProdViewActivity.class.getName(), view.getComponent().getClassName());
		// Uploading a selected pending row opens its product page as an existing record, with
		// isAddOptFlag false.
		assertFalse(view.getBooleanExtra("isAddOptFlag", true));
	}
}
