/*
 * Common base for screens. onCreate fetches the CommApplication, shows or hides the action bar
 * according to isShowTitle, and opens LoginExActivity when bNeedLogin is set and no user is logged
 * in. The created and contentSet flags make initialize run once, as soon as both onCreate and
 * setContentView have happened. This lets subclasses call setContentView before or after
 * super.onCreate.
 */
package com.kk.comlib.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.comlib.util.CommApplication;

/**
 * Base of the screens: the title bar (isShowTitle), the log-in check (bNeedLogin) and the
 * application. initializeComponent() then initializeValues() run once the layout is set, whether
 * the subclass sets it before or after super.onCreate.
 */
public class BaseTitleActivity extends Activity {
	/** Extras of the address picker; the values are the keys of AddressDao.getList's rows. */
	public static final String STR_I_PARA_ID = "ID";
	public static final String STR_I_PARA_PID = "PID";
	public static final String STR_I_PARA_ADDR_TYPE = "AddrType";
	public static final String STR_I_PARA_ADDR_NAME = "AddressName";

	/**
	 * Read only during onCreate, so a subclass must set these flags before calling super.onCreate.
	 */
	protected boolean isShowTitle = true;
	protected boolean isShowUploadDownIco = false;
	protected boolean bNeedLogin = false;
	protected CommApplication application;

	private boolean created = false;
	private boolean contentSet = false;
	private boolean initialized = false;
	private LinearLayout listViewHead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (CommApplication) getApplication();
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			if (isShowTitle) {
				actionBar.show();
			} else {
				actionBar.hide();
			}
		}
		if (bNeedLogin && !application.GlobalParas.IsLogined()) {
			// The login screen is started, but this screen keeps running underneath it.
			startActivity(new Intent(this, LoginExActivity.class));
		}
		created = true;
		if (contentSet) {
			initialize();
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		contentSet = true;
		if (created) {
			initialize();
		}
	}

	private void initialize() {
		// Stops a second setContentView from running the hooks again.
		if (!initialized) {
			initialized = true;
			initializeComponent();
			initializeValues();
		}
	}

	protected void initializeComponent() {
	}

	protected void initializeValues() {
	}

	public void ShowMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected void GotoUrl(String url) {
		// A null or empty address is ignored instead of starting an intent.
		if (!IsEmptyString(url)) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	protected boolean IsEmptyString(String s) {
		return s == null || s.length() == 0;
	}

	/** Marks the layout as the head row of a list. */
	protected void initListViewHeadByLineLayout(int layoutId) {
		// Must be called before initListViewHead, which looks its columns up inside this layout.
		listViewHead = (LinearLayout) findViewById(layoutId);
		listViewHead.setBackgroundColor(Color.LTGRAY);
	}

	/** Sets the text of a column of the head row, or hides the column. */
	protected void initListViewHead(int textViewId, boolean isHide, String text) {
		TextView column = (TextView) listViewHead.findViewById(textViewId);
		column.setText(text);
		column.setVisibility(isHide ? View.GONE : View.VISIBLE);
	}
}
