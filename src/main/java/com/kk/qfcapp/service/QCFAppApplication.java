/*
 * Application class that does the app-wide setup and holds the current scan session. Create
 * installs the app's global parameters, makes itself the default crash handler, and starts crash
 * reporting and the Baidu map SDK. The scan start time and scan type are cached in fields and
 * saved through getString and saveString in the private "curScan" preferences, so they outlive
 * restarts. The image path methods build file names from that scan time.
 */
package com.kk.qfcapp.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.kk.comlib.util.CommApplication;
import com.kk.comlib.util.Enums;
import com.kk.qfcapp.MainActivity;
import com.tencent.bugly.crashreport.CrashReport;

import service.GlobalParas;

public class QCFAppApplication extends CommApplication implements Thread.UncaughtExceptionHandler {
    public String imgPath="/KAKA_QFC/";
    private String scanTime;
    private Enums.EScanType sendScanType;

    @Override
    public void Create() {
        // Replaces the shared parameters with the app subclass, so version queries answer 1 and 3.
        GlobalParas = new QFCAppGlobalParas();
        Thread.setDefaultUncaughtExceptionHandler(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        SDKInitializer.initialize(this);
    }
    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public String getVersionName() {
        // Returned when the package lookup throws.
        String version = "1.0";
        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;

        } catch (Exception e) {
            Log.i("获取版本号", e.getMessage());
        }
        return version;
    }

    private String getScanTime() {
        // Reloads from preferences while the cached value is empty; a missing key gives "", so it
        // keeps rereading until a time is saved.
        if (scanTime == null || TextUtils.isEmpty(scanTime)) {
            if (GlobalParas == null) {
                GlobalParas = new GlobalParas();
            }
            this.scanTime = getString("StartScanTime", this);
        }
        return scanTime;
    }

    public String getFullImgPath(int pos) {
        return String.format("%s/%s", Environment.getExternalStorageDirectory(), getHalfImgPath(pos));
    }

    public String getHalfImgPath(int pos) {
        // A pos of -2 asks for the session folder, "/KAKA_QFC/T1" when scanTime is T1; any other
        // pos names an image, so pos 3 gives "/KAKA_QFC/T1_3.jpg".
        return pos == -2?String.format("%s%s", imgPath, getScanTime()):String.format("%s%s_%s.jpg", imgPath, getScanTime(), pos);
    }

    public void setScanTime(String scanTime) {
        if (GlobalParas == null) {
            GlobalParas = new GlobalParas();
        }
        this.scanTime = scanTime;
        // Saved so getScanTime can read it back once the field is empty.
        saveString("StartScanTime", scanTime, this);
    }

    public Enums.EScanType getSendScanType() {
        if (sendScanType == null) {
            String strTemp = this.getString("CurScanType", this);
            sendScanType = Enums.EScanType.getEnum(strTemp);
        }
        return sendScanType;
    }

    public void setSendScanType(Enums.EScanType sendScanType) {
        this.sendScanType = sendScanType;
        // Stored in its toString form so getEnum can read it back; a null argument throws here.
        this.saveString("CurScanType", sendScanType.toString(), this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        CrashReport.postCatchedException(ex);  // bugly会将这个throwable上报
        // 重新启动应用
        Intent intent = new Intent(QCFAppApplication.this, MainActivity.class);
        // 为了保证开启的Activity是全新的
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The NEW_TASK flag lets this start from the application context, which has no task of its
        // own.
        startActivity(intent);
    }


    public String getString(String key, Context context){
        SharedPreferences sharedPre=context.getSharedPreferences("curScan", MODE_PRIVATE);
        String result = sharedPre.getString(key, "");
        return result;
    }

    public boolean saveString(String key, String value, Context context){
        SharedPreferences sharedPre=context.getSharedPreferences("curScan", MODE_PRIVATE);
        SharedPreferences.Editor spe = sharedPre.edit();
        spe.putString(key, value);
        spe.commit();
        return true;
    }
}
