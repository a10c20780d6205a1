/*
 * Pulls the Barcode query parameter out of a product URL; a null URL or one without '?' gives "".
 */
package util;

import java.net.URLDecoder;

public class BarcodeURL {
	/** The Barcode parameter of a product URL, or "" when it has none. */
	public String ParseBarcodeFromURL(String url) {
		int query = url == null ? -1 : url.indexOf('?');
		if (query < 0) {
			return "";
		}
		for (String pair : url.substring(query + 1).split("&")) {
			int eq = pair.indexOf('=');
			// The name matches in any case and the first match wins; e.g.
			// ...?Barcode=6930000000011 gives 6930000000011.
			if (eq > 0 && pair.substring(0, eq).equalsIgnoreCase("Barcode")) {
				try {
					return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				} catch (Exception ex) {
					// A malformed %-escape makes decode throw, so the raw text is returned.
					return pair.substring(eq + 1);
				}
			}
		}
		return "";
	}
}
