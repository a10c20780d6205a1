/*
 * Builds one form-encoded POST to the portal and returns the reply body as text. request always
 * writes Action and UserID through append before the call's own pairs. It opens a new connection
 * for each call, writes the body, then hands the connection to readReply, which turns any status
 * other than 200 into an IOException. request returns the raw text, and nothing here parses it.
 */
package com.kk.comlib.vscrm;

import com.kk.comlib.R;
import com.kk.comlib.util.CommApplication;
import com.kk.comlib.util.Enums;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The request channel to the portal.
 * <p>
 * A request is an HTTP POST to R.string.root_url with an application/x-www-form-urlencoded UTF-8
 * body: Action (the EAction name), UserID (the logged-in user's ID, 0 when nobody is logged in),
 * then each name/value pair of the call. The reply is a JSON object {"Error": 0, "Message": "..."}
 * (a RespondHead): Error 0 is success and Message carries the result; otherwise Message is the
 * error text to show. Per action:
 * <ul>
 * <li>Login (UserName, Password): Message is the user as JSON {"ID", "UserName", "Mobile"}.</li>
 * <li>GetUserProducts (Barcode): Message is the product as JSON, with the consumer of its last
 * upload.</li>
 * <li>UploadDISM (Scans: the record as JSON, dataType): Message is the new record's ID.</li>
 * <li>UploadDISMImage (Scans: an UploadImageReq as JSON, characters [from, to) of the picture's
 * Base64 text of length count): the portal joins the chunks by RecordID and ImgIndex.</li>
 * <li>GetAddressList (LastUpdateTime "yyyy-MM-dd HH:mm:ss"): the reply also carries AddressList,
 * the addresses changed after that time.</li>
 * </ul>
 */
public class RequestComm {
	public static String request(String[] para, String[] values, CommApplication app, Enums.EAction action)
			throws Exception {
		StringBuilder body = new StringBuilder();
		append(body, "Action", action.name());
		// A null GlobalParas sends UserID 0, the same value a logged-out user sends.
		append(body, "UserID", String.valueOf(app.GlobalParas == null ? 0 : app.GlobalParas.UserID));
		// A null para sends only Action and UserID. When para is given, values must be at least as
		// long, or values[i] throws.
		for (int i = 0; para != null && i < para.length; i++) {
			append(body, para[i], values[i]);
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(app.getString(R.string.root_url)).openConnection();
		// Connecting may take at most 15 s and each read at most 30 s; a timeout comes out of
		// request as an exception.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try {
			OutputStream out = conn.getOutputStream();
			// The body is encoded as UTF-8 to match the charset named in the Content-Type header.
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return new String(readReply(conn), "UTF-8");
		} finally {
			// This runs on success and on failure alike, so every call releases its connection.
			conn.disconnect();
		}
	}

	/** The body of a 200 reply; any other status is an IOException. */
	public static byte[] readReply(HttpURLConnection conn) throws java.io.IOException {
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new java.io.IOException("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// read returns -1 at the end of the stream and never returns 0 for a non-empty buffer,
			// so the loop ends only at the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void append(StringBuilder body, String name, String value) throws Exception {
		// The separator goes only between pairs, giving e.g.
		// Action=Login&UserID=0&UserName=tech01. A null value is sent as an empty one.
		if (body.length() > 0) {
			body.append('&');
		}
		body.append(URLEncoder.encode(name, "UTF-8")).append('=')
				.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
	}
}
