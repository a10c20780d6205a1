/*
 * Progress dialog with a time-out. show posts timeOutTask on the main looper to run after timeOut
 * milliseconds, and dismiss cancels it. If the task runs while the dialog is still showing, the
 * listener is called with this dialog.
 */
package com.kk.comlib.ctrl;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A wait dialog that calls its listener when it is still shown after the time-out.
 */
public class ProgressDialogEx extends ProgressDialog {
	public interface OnTimeOutListener {
		void onTimeOut(ProgressDialogEx dialog);
	}

	/** True while a dialog is shown. */
	public static boolean isBusying = false;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private long timeOut;
	private OnTimeOutListener listener;
	private final Runnable timeOutTask = new Runnable() {
		@Override
		public void run() {
			if (isShowing() && listener != null) {
				listener.onTimeOut(ProgressDialogEx.this);
			}
		}
	};

	/**
	 * A dialog created this way has timeOut 0, so the time-out task is posted to run at once.
	 */
	public ProgressDialogEx(Context context) {
		super(context);
	}

	public static ProgressDialogEx createProgressDialogEx(Context context, long timeOut, String title, String message,
			OnTimeOutListener listener) {
		ProgressDialogEx dialog = new ProgressDialogEx(context);
		dialog.timeOut = timeOut;
		dialog.listener = listener;
		dialog.setTitle(title);
		dialog.setMessage(message);
		return dialog;
	}

	@Override
	public void show() {
		super.show();
		isBusying = true;
		// Removing first means a repeated show restarts the time-out instead of stacking two
		// tasks.
		handler.removeCallbacks(timeOutTask);
		handler.postDelayed(timeOutTask, timeOut);
	}

	@Override
	public void dismiss() {
		handler.removeCallbacks(timeOutTask);
		isBusying = false;
		super.dismiss();
	}
}
