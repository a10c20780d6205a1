/*
 * Keeps the logged-in user in fields and in a private preferences file. Every save or clear is
 * committed synchronously and then loaded back, so the fields always match what is stored.
 */
package service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user, kept in the SharedPreferences "loginUser" (long "ID", String "Mobile",
 * String "UserName"), and the app's version.
 */
public class GlobalParas {
	private static final String PREF_USER = "loginUser";

	public long UserID = 0;
	public String UserName = "";
	public String Mobile = "";

	public boolean IsLogined() {
		// Only a positive ID counts as logged in; the default 0, including the value read from an
		// empty store, means logged out.
		return UserID > 0;
	}

	public void LoadUsersFromFile(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE);
		UserID = pref.getLong("ID", 0);
		UserName = pref.getString("UserName", "");
		Mobile = pref.getString("Mobile", "");
	}

	public void SaveUsersToFile(Context context, long userId, String userName, String mobile) {
		context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE).edit().putLong("ID", userId)
				.putString("UserName", userName).putString("Mobile", mobile).commit();
		LoadUsersFromFile(context);
	}

	/** Logs out. */
	public void ClearUsersFromFile(Context context) {
		// After the clear, loading back sets ID to 0 and name and mobile to empty.
		context.getSharedPreferences(PREF_USER, Context.MODE_PRIVATE).edit().clear().commit();
		LoadUsersFromFile(context);
	}

	public int MainVersion() {
		return 1;
	}

	public int SubVersion() {
		return 0;
	}
}
