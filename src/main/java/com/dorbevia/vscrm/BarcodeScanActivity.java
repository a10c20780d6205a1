/*
 * Base screen for scanning codes with the camera. onCreate wires up the preview surface and
 * prepares the beep. onResume opens the camera, shows the preview on that surface and registers
 * this class for preview frames, and onPause stops and releases the camera. Each frame is decoded
 * with ZXing until one succeeds, after which the subclass's HandleKKBarcode receives the text.
 */
package com.dorbevia.vscrm;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.kk.comlib.util.SoundUtil;

import util.BarcodeURL;

/**
 * Scanner: the camera's preview frames are decoded; on a code the beep plays and
 * HandleKKBarcode gets the decoded text and the barcode of its URL.
 */
public abstract class BarcodeScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private final MultiFormatReader reader = new MultiFormatReader();
	private SurfaceHolder holder;
	private Camera camera;
	/**
	 * Set by the first successful decode and never cleared here, so later frames of this activity
	 * instance are skipped.
	 */
	private boolean decoded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		SoundUtil.getIntance(this).init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The camera is opened on every resume and released on every pause, so the screen
			// never holds it while in the background; a failure to open it only shows a toast.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(this, "无法打开摄像头!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is removed before stopping, so no frame reaches onPreviewFrame for a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (decoded) {
			return;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		// The whole frame is used: its first width×height bytes are read as brightness, with no
		// crop and no mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			decoded = true;
			SoundUtil.getIntance(this).play();
			HandleKKBarcode(result.getText(), new BarcodeURL().ParseBarcodeFromURL(result.getText()));
		} catch (ReaderException ex) {
			// no code in this frame: wait for the next one
		} finally {
			// reset clears the state kept by decodeWithState, so each frame is decoded from a
			// fresh start.
			reader.reset();
		}
	}

	/** A code was read: context is its text, strbarcode the Barcode of its URL. */
	public abstract void HandleKKBarcode(String context, String strbarcode);

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		try {
			if (camera != null) {
				// Covers the case where the surface was not yet ready when onResume set the
				// preview display.
				camera.setPreviewDisplay(surfaceHolder);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}
}
