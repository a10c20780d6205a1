/*
 * Makes no assertions: it fails only if startup, layout, drawing or writing the image throws.
 * Native graphics mode makes drawing into the Bitmap produce real pixels, which the saved PNG
 * depends on.
 */
package com.kk.qfcapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import portal.PortalStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's start of the app (README: mvn -B test -Dtest=StartApp): the portal stand-in, then
 * MainActivity from the manifest; prints the screen's visible texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		PortalStub portal = PortalStub.start().useAsProxy();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// Idling runs the work posted during setup, so texts filled in after onCreate are
			// included.
			shadowOf(Looper.getMainLooper()).idle();
			View screen = main.getWindow().getDecorView();
			// Measure and layout are done by hand at an exact 720x1280, so the drawn screen has
			// that size whatever the content asks for.
			screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			screen.layout(0, 0, 720, 1280);
			System.out.println("Title: " + main.getTitle());
			printTexts(screen);
			Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen written to target/start.png");
		} finally {
			// Stopping the portal in finally keeps a failure from leaving it running.
			portal.stop();
		}
	}

	/**
	 * Depth-first walk that skips the whole subtree of any view that is not VISIBLE and prints
	 * only non-empty texts. Buttons and EditTexts are printed too, since they extend TextView.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
