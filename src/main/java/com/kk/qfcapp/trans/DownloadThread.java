/*
 * Background thread kept as one shared instance that runs the address download once. getInstance
 * builds it with an AddressDao for the application, startThread starts it only while it is still
 * new, and stopThread sets a flag that is checked after the download returns.
 */
package com.kk.qfcapp.trans;

import com.kk.qfcapp.dao.AddressDao;
import com.kk.qfcapp.service.QCFAppApplication;

public class DownloadThread extends Thread {
    private QCFAppApplication context = null;
    private static DownloadThread instance;
    private AddressDao addressDao;
    private boolean stopFlag = false;
    private String TAG = "DownloadThread";

    public static DownloadThread getInstance(QCFAppApplication context) {
        if (instance == null) {
            synchronized (DownloadThread.class) {
                instance = new DownloadThread();
                instance.context = context;
                instance.addressDao = new AddressDao(context);
            }
        }
        return instance;
    }

    public void startThread() {
        stopFlag = false;
        if (instance != null) {
            // A Java thread can be started only once, so a finished instance is not started again.
            if (instance.getState() == State.NEW)
                instance.start();
        } else {
            getInstance(context).start();
        }
    }

    public void run() {
        try {
            addressDao.download();
            // Checked only after download returns, so stopThread cannot cut a download short.
            if (stopFlag) {
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.run();
    }

    public void stopThread() {
        this.stopFlag = true;
    }
}
