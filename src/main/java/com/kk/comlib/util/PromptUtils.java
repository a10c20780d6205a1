/*
 * One shared instance that shows confirm dialogs.
 */
package com.kk.comlib.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class PromptUtils {
	/**
	 * Holds no state, so the shared instance may be used from any screen.
	 */
	private static final PromptUtils instance = new PromptUtils();

	public static PromptUtils getInstance() {
		return instance;
	}

	/** A confirm dialog: OK runs onOk, Cancel runs onCancel (null just closes it). */
	public void showAlertDialog(Context context, String msg, DialogInterface.OnClickListener onOk,
			DialogInterface.OnClickListener onCancel) {
		new AlertDialog.Builder(context).setTitle("系统提示").setMessage(msg)
				.setPositiveButton("确定", onOk).setNegativeButton("取消", onCancel).show();
	}
}
