/*
 * Enumerations shared by the app: scan types with their stored text, and the request actions.
 */
package com.kk.comlib.util;

public class Enums {
	/**
	 * Scan types; value is the text stored in t_scan and in the "CurScanType" preference.
	 */
	public enum EScanType {
		SaleScan("Sale"), DistributionScan("Distribution"), MaintainScan("Maintain"), InstallScan("Install");

		public final String value;

		EScanType(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}

		/** Text that names no type, as before any type was chosen, gives the first. */
		public static EScanType getEnum(String value) {
			// A null value matches nothing, so it also gives SaleScan; "Install" gives
			// InstallScan.
			for (EScanType type : values()) {
				if (type.value.equals(value)) {
					return type;
				}
			}
			return SaleScan;
		}
	}

	/** Actions of the portal's request channel (see RequestComm). */
	public enum EAction {
		Login, GetUserProducts, UploadDISM, UploadDISMImage, GetAddressList
	}
}
