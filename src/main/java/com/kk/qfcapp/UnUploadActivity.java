/*
 * Android screen that lists the stored scan records not yet uploaded for the scan type held by the
 * application object, and lets the user open or delete the selected one. onCreate sets the
 * base-class flags, then initCtrls wires the buttons and list header, and initValues sets the
 * title, builds the progress dialog and calls loadData. View passes a barcode-based page address
 * to ProdViewActivity and closes this screen. Delete goes through a callback on the list that
 * removes the database record and up to five image files, then refreshes the count.
 */
package com.kk.qfcapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.comlib.activity.BaseTitleActivity;
import com.kk.comlib.ctrl.ListViewEx;
import com.kk.comlib.ctrl.ProgressDialogEx;
import com.kk.comlib.util.Enums;
import com.kk.qfcapp.dao.ScanDao;
import com.kk.qfcapp.model.ScanVO;
import com.kk.qfcapp.service.QCFAppApplication;

import java.io.File;
import java.util.List;
import java.util.Map;

public class UnUploadActivity extends BaseTitleActivity {

	ListViewEx lvx_unupload;
	ScanDao scanDao;
	QCFAppApplication appConext = null;
	TextView tv_unupload_count,tvTitle;
	Enums.EScanType scanType = null;
	private Button bottom_3_btnUpload,bottom_3_btnDel,bottom_3_btnBack;
    ProgressDialogEx processDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These flags are set before super.onCreate so they are already in place when the base
		// class's onCreate runs.
		this.isShowTitle = false;
		this.bNeedLogin = true;
		this.isShowUploadDownIco = false;
		setContentView(R.layout.activity_unupload);
		super.onCreate(savedInstanceState);
		
		initCtrls();
        initValues();
	}
	private void initCtrls()
	{
		tv_unupload_count = (TextView)findViewById(R.id.tv_unupload_count);
        tvTitle = (TextView)findViewById(R.id.tvTitle);

        bottom_3_btnUpload = (Button)findViewById(R.id.bottom_3_btnUpload);
        bottom_3_btnDel = (Button)findViewById(R.id.bottom_3_btnDel);
        bottom_3_btnBack = (Button)findViewById(R.id.bottom_3_btnBack);
        
		// The upload button is relabelled as a view button; its click still arrives under
		// bottom_3_btnUpload and is routed to doView.
		bottom_3_btnUpload.setText("查看");
        
        bottom_3_btnUpload.setOnClickListener(btnClick);
        bottom_3_btnDel.setOnClickListener(btnClick);
        bottom_3_btnBack.setOnClickListener(btnClick);
        initListViewHeadByLineLayout(R.id.ll_list_two_avg);
        
        initListViewHead(R.id.tv_list_two_avg_col1,false,"条码");
        initListViewHead(R.id.tv_list_two_avg_col2,false,"扫描时间");
        
        lvx_unupload = (ListViewEx)findViewById(R.id.lvx_unupload);
        
	}
	private void refresTotalCount()
	{
		// The count is taken from the list itself, so 3 bound rows give "共 3 条记录!".
		tv_unupload_count.setText(String.format("共 %s 条记录!", lvx_unupload.getSize()));
	}
	private void initValues()
	{
		// "维修" is the fallback when the scan type matches none of the four checks; getSendScanType
		// must not return null, because equals is called on it.
		String strTitle = "维修";
		appConext = (QCFAppApplication)getApplicationContext();
		scanType = appConext.getSendScanType();
		if(scanType.equals(Enums.EScanType.MaintainScan))
		{
			strTitle = "维修";
		}
		else if(scanType.equals(Enums.EScanType.SaleScan))
		{
			strTitle = "销售";
		}
		if(scanType.equals(Enums.EScanType.InstallScan))
			strTitle="安装";
		if(scanType.equals(Enums.EScanType.DistributionScan))
			strTitle = "配送";
		tvTitle.setText(String.format("[%s]未上传数据", strTitle));
		
		 scanDao = new ScanDao(getApplicationContext());
		
      // On timeout the dialog dismisses itself and shows a centred long toast.
      processDialog = ProgressDialogEx.createProgressDialogEx(UnUploadActivity.this,
    	                10000, "系统提示", "正在查询,请稍候...", new ProgressDialogEx.OnTimeOutListener() {
							
							@Override
							public void onTimeOut(ProgressDialogEx dialog) {
								dialog.dismiss();
								Toast toast = Toast.makeText(UnUploadActivity.this.getApplicationContext(), "网络超时,请稍候再操作", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});
		loadData();
	}
	private void loadData()
	{
		processDialog.show();
				// The query runs on the calling UI thread before the thread starts; the thread
				// only posts the list binding and count refresh back to the UI thread.
				final List<Map<String,Object>> listSource = scanDao.getUnUpload(scanType.value);
				new Thread(){
					@Override
					public void run() {
        			UnUploadActivity.this.runOnUiThread(new Runnable() {
							public void run() {
	        					processDialog.dismiss();
                                // Only showBar and scanTime are displayed, but doView and doDel
                                // also read the barcode and scanVO keys from each row map.
                                lvx_unupload.inital(R.layout.list_two_avg,
    	                        		new String[]{m_col_showBar,m_col_scanTime}, 
    	                        		new int[]{R.id.tv_list_two_avg_col1,R.id.tv_list_two_avg_col2}, listSource);
                                refresTotalCount();
							}
	        			});
					}
				}.start();
	
	}
	/**
	 * These map keys must match the ones in the rows that scanDao.getUnUpload returns.
	 */
	private String m_col_barcode = "barcode";
	private String m_col_showBar = "showBar";
	private String m_col_scanTime = "scanTime";
	private String m_col_vo = "scanVO";
	private View.OnClickListener btnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bottom_3_btnUpload:
				doView();
				break;
			case R.id.bottom_3_btnDel:
				doDel();
				break;
			case R.id.bottom_3_btnBack:
				finish();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Written by the delete callback with the VO of the row being removed.
	 */
	ScanVO model = null;
	private void doDel()
	{
		// GetSelValue returns null when no row is selected, which is reported with a tip.
		Map<String,Object> map = lvx_unupload.GetSelValue();
		if(map == null)
		{
			this.ShowTip("请先选中一条记录后再操作!");
		}
		else
		{
            // The callback is registered before deleteSelectedRow, so the row's database record
            // and images are removed through it.
            this.lvx_unupload.setOnBeforeDel(new ListViewEx.IBeforeDel() {						
				@Override
				public void onDeleting(Map<String, Object> map) {	
					model = (ScanVO)map.get(m_col_vo);
					scanDao.delSingleData(model.Barcode,model.ScanType,model.ImgPreName);
					String imgPre = model.ImgPreName;
					// The success tip and the count refresh happen only when the row has a
					// non-empty image prefix.
					if(imgPre!= null && !TextUtils.isEmpty(imgPre))
					{
                    	// Images 1 to 5 are tried, for example <external storage>/<prefix>_1.jpg,
                    	// and missing files are skipped.
                    	for(int i=1;i<6;i++)
		            	{
		            		String imgPath = String.format("%s/%s_%s.jpg", android.os.Environment.getExternalStorageDirectory(), imgPre, i);
		            		File fileImg = new File(imgPath);
		            		if(fileImg.exists())
		            			fileImg.delete();
		            	}
						ShowTip("删除成功!");
						refresTotalCount();
					}
				}
			});
    		this.lvx_unupload.deleteSelectedRow(m_col_barcode,m_col_showBar);
		}
	}
	private void doView()
	{
		Map<String,Object> map = lvx_unupload.GetSelValue();
		if(map == null)
		{
			this.ShowTip("请先选中一条记录后再操作!");
		}
		else
		{
			// The selected row must hold a non-null barcode value, or toString fails.
			String barcode = map.get(m_col_barcode).toString();
            String url = getFullURL(barcode);
            ScanVO model = (ScanVO)map.get(m_col_vo);
            // The imgPath prefix is removed from the image prefix to get the scan time; with
            // imgPath "/a/" and prefix "/a/123", the stored value is "123".
            appConext.setScanTime(model.ImgPreName.replace(appConext.imgPath, ""));
            Intent intent = new Intent(UnUploadActivity.this,ProdViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("isAddOptFlag", false);
            startActivity(intent);
            // This screen is finished, so going back from the product view does not return here.
            finish();
            
		}
	}
	/**
	 * Shows a modal tip whose only button closes it without any further action.
	 */
	public void ShowTip(String msg)
	{
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setTitle("系统提示").setIcon(R.drawable.ic_launcher)
		  .setMessage(msg).setPositiveButton("确定", 
			new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		  AlertDialog alert = builder.create();     
		  alert.show();   
	}
	/**
	 * The barcode is appended as given, with no URL encoding.
	 */
	public String getFullURL(String barcode)
	{
		String pre_str = "http://www.warranty.example/svc/App/Product.aspx?Barcode=";
		
		return pre_str + barcode;
	}
}
