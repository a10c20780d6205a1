/*
 * Menu for the current scan type. It shows the number of scan records not yet uploaded as a badge
 * on the view button and opens a single product page, the pending list or the barcode scanner,
 * finishing itself after each choice.
 */
package com.kk.qfcapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.kk.comlib.ctrl.BadgeView;
import com.kk.comlib.util.Enums;
import com.kk.qfcapp.dao.ScanDao;
import com.kk.qfcapp.model.ScanVO;
import com.kk.qfcapp.service.QCFAppApplication;

public class ScanChoseOptActivity extends Activity  {
	Button btn_scanopt_view;
    BadgeView bvUnUploadCount;
    private ScanDao scanDao;

    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_scan_opt);
		initCtrls();
	}

	private void initCtrls() {
		scanDao = new ScanDao(getApplicationContext());
		btn_scanopt_view = (Button) findViewById(R.id.btn_scanopt_view);
		bvUnUploadCount = new BadgeView(this, btn_scanopt_view);

		QCFAppApplication appConext = (QCFAppApplication) getApplicationContext();
		Enums.EScanType scanType = appConext.getSendScanType();
        // The count is read once, at creation, for the scan type stored in the application.
        int unUpload = scanDao.getUnUploadCount(scanType.value);
        bvUnUploadCount.setText(String.valueOf(unUpload));
        if (!bvUnUploadCount.isShown()) {
        	bvUnUploadCount.show();
        }
	}
	
	public void ViewClick(View v) {
		QCFAppApplication appConext = (QCFAppApplication)getApplicationContext();
		Enums.EScanType scanType = appConext.getSendScanType();
		
		// The badge text is read back as the pending count. Exactly one pending record opens its
		// product page directly, after the scan time is set from ImgPreName with the image folder
		// and slashes removed. Any other count opens the pending list.
		if( Integer.valueOf(bvUnUploadCount.getText().toString()) == 1 ) {
			ScanVO model = scanDao.getUnUploadBarTopOne(scanType.value);
			String url = this.getFullURL(model.Barcode);
			appConext.setScanTime(model.ImgPreName.replace(appConext.imgPath, "").replace("/", ""));
			Intent intent = new Intent(this, ProdViewActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("isAddOptFlag", false);
			startActivity(intent);
		}
		else {
			Intent ViewIntent = new Intent(this, UnUploadActivity.class);
	        startActivity(ViewIntent);
		}
		finish();
	}
	public void ScanClick(View v) {
		Intent intent = new Intent(this, BarcodeScanExActivity.class);
		// NO_HISTORY keeps the scanner screen out of the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
		finish();
	}
	
	public void cancelClick(View v) {
		finish();
	}
	
	/**
	 * Builds the product page address by appending the barcode to a fixed prefix.
	 */
	public  String getFullURL(String barcode ) {
		String pre_str = "http://www.product-card.example/pc/App/Product.aspx?Barcode=";
		return pre_str + barcode;
	}
}
