package portal;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Data of the portal stand-in ({@link PortalStub}), read with Gson from stubs/portal/portal-data.json.
 * Field names are the JSON keys. Tests may read and change these public fields while the stub runs.
 */
public class PortalData {

	public List<User> Users = new ArrayList<>();
	/** Products; the stub looks them up by Barcode. */
	public List<Product> Products = new ArrayList<>();
	/** Address tree: provinces (PID 0, Type 0) and cities (PID = province ID, Type 1). */
	public List<Address> Addresses = new ArrayList<>();
	/** Latest app version per app name. */
	public List<AppVersion> AppVersions = new ArrayList<>();
	/** Placeholder picture served for every ad named by a product's AdsImgURL (path relative to the data file). */
	public String AdPicture;

	public static class User {
		public long ID;
		public String UserName;
		public String Password;
		public String Mobile;
		public List<RepairOrder> PendingRepairs = new ArrayList<>();
		public List<InstallOrder> PendingInstalls = new ArrayList<>();
		public List<Reminder> Reminders = new ArrayList<>();
	}

	/** Same fields and defaults as the app's QFCAppGetUserProduct. */
	public static class Product {
		public String ConsumerName = "";
		public String ConsumerMobile = "";
		public String ProviceName = "";
		public String CityName = "";
		public String DetailAddr = "";
		public int ProductID;
		public String ManufacturerName;
		public String ShowBarcode;
		public String ProductName;
		public String ProductType;
		public String ServiceTel;
		public String WarrantyPer;
		public String PreferentialPer;
		public String AdsImgURL;
		public String Barcode;
		public String Remark;
		public int ProviceID;
		public int CityID;
		public String Fault = "";
		public int HandleStatus = 0;
		public String Solution = "";
	}

	public static class Address {
		public int ID;
		public int PID;
		public int Type;
		public String AddressName;
		/** "yyyy-MM-dd HH:mm:ss" */
		public String UpdateTime;
	}

	public static class RepairOrder {
		public long MaintainScanId;
		public String Barcode;
		public String ConsumerName;
		public String ConsumerMobile;
		public String Address;
		public int HandleStatus;
	}

	public static class InstallOrder {
		public long ReportInstallId;
		public String Barcode;
		public String ConsumerName;
		public String ConsumerMobile;
		public String Address;
		public int HandleStatus;
	}

	public static class Reminder {
		public long RemindId;
		public String Content;
		/** 0 = not handled, 1 = handled. */
		public int HandleStatus;
	}

	public static class AppVersion {
		public String AppName;
		public String Version;
		public String DownloadUrl;
		/** Package file served under /Download/&lt;its file name&gt; (path relative to the data file). */
		public String Package;
	}

	/** One UploadDISM record kept in memory, with the pictures joined from UploadDISMImage chunks. */
	public static class Upload {
		public final long ID;
		public final long UserID;
		/** Sales, Distribution, Install or Maintain. */
		public final String DataType;
		/** The uploaded Scans object. */
		public final Product Scans;
		/** Whole decoded pictures by ImgIndex. */
		public final Map<Integer, byte[]> pictures = new ConcurrentHashMap<>();

		private final Map<Integer, Partial> partials = new HashMap<>();

		public Upload(long id, long userId, String dataType, Product scans) {
			ID = id;
			UserID = userId;
			DataType = dataType;
			Scans = scans;
		}

		/**
		 * Puts characters [from, from + text.length()) of picture imgIndex's Base64 text of total
		 * length count in place. Returns the Base64 text once every character has arrived, else null.
		 * A chunk for a picture that was already complete, or with another count, starts it anew.
		 */
		synchronized String addChunk(int imgIndex, int from, int count, String text) {
			Partial p = partials.get(imgIndex);
			if (p == null || p.chars.length != count || p.done) {
				p = new Partial(count);
				partials.put(imgIndex, p);
			}
			text.getChars(0, text.length(), p.chars, from);
			p.received.set(from, from + text.length());
			if (p.received.cardinality() < count) {
				return null;
			}
			p.done = true;
			return new String(p.chars);
		}

		private static class Partial {
			final char[] chars;
			final BitSet received;
			boolean done;

			Partial(int count) {
				chars = new char[count];
				received = new BitSet(count);
			}
		}
	}
}
