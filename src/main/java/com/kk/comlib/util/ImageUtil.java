/*
 * Image helpers for upload: shrinking a bitmap and reading a file as Base64 text.
 */
package com.kk.comlib.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageUtil {
	private static final int MAX_SIDE = 800;

	/** The picture scaled down so that its longer side is at most 800 pixels. */
	public static Bitmap comp(Bitmap image) {
		if (image == null) {
			return null;
		}
		int side = Math.max(image.getWidth(), image.getHeight());
		if (side <= MAX_SIDE) {
			// A picture that is already small enough is returned as the same object.
			return image;
		}
		// Both sides use one factor, so the shape is kept: 1600×1200 gives a factor of 0.5 and
		// becomes 800×600.
		float scale = (float) MAX_SIDE / side;
		return Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale),
				Math.round(image.getHeight() * scale), true);
	}

	public static String fileToBase64(String path) throws IOException {
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int read = 0;
			// read may return fewer bytes than asked for, so the loop continues until the buffer
			// is full or the stream ends.
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
		} finally {
			in.close();
		}
		// NO_WRAP yields a single line with no line breaks.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
