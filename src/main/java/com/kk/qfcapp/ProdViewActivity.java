/*
 * Shows the product record behind a scanned QR-code URL, lets the user complete the consumer
 * details and passes the product on to the next scan step. initializeValues pulls the barcode out
 * of the "url" extra and, if there is a network connection, starts ProgressBarAsyncTask. That task
 * fetches the product with GetUserProducts, fills productModel and bitMap, then populates the
 * views or closes the screen on failure. Next validates the input and warns about an earlier
 * record. Sure2Add then stores a ScanVO through ScanDao when adding and opens MaintainActivity or
 * QFCCaptureActivity. Province and city come from two chained OutAddrList results.
 */
package com.kk.qfcapp;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.comlib.activity.BaseTitleActivity;
import com.kk.comlib.ctrl.ProgressDialogEx;
import com.kk.comlib.util.DateUtil;
import com.kk.comlib.util.Enums;
import com.kk.comlib.util.GsonUtil;
import com.kk.comlib.util.LoadPicture;
import com.kk.comlib.util.PromptUtils;
import com.kk.comlib.util.StrUtil;
import com.kk.comlib.vscrm.RequestComm;
import com.kk.comlib.vscrm.RespondHead;
import com.kk.qfcapp.dao.ScanDao;
import com.kk.qfcapp.model.QFCAppGetUserProduct;
import com.kk.qfcapp.model.ScanVO;
import com.kk.qfcapp.service.QCFAppApplication;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.Date;

import net.Network;

import util.BarcodeURL;

public class ProdViewActivity extends BaseTitleActivity {
	/**
	 * Parsed from the URL; set to an empty string when there is no network, which makes Next
	 * reject the screen with the rescan message.
	 */
	protected String barcode;
	String url;
	private ImageView iv_pro_view_model;
	private TextView tv_pro_model_val;
	private TextView tv_pro_name_val;
	private TextView tv_pro_type_val;
	private TextView tv_service_tel_val;
	private TextView tv_warranty_per_val;
	private TextView tv_preferential_per_val;
	private TextView tv_pro_no_val;
	private EditText et_consumer_consumerName;
	private EditText et_consumer_tel;
	private TextView tv_consumer_provice;
	private TextView tv_consumer_city;
	private EditText et_consumer_addr;
	private EditText et_consumer_remark;

	private Button btn_prod_view_delData;
	TextView tv_consumer_remark;
	
	/**
	 * Request codes for onActivityResult; a province result immediately launches the city request.
	 */
	private int get_loc_req_code = 100;
	private int get_province_req = 101;
	private int get_city_req = 102;

	ProgressDialogEx processDialog = null;
	/**
	 * Downloaded on the background thread and recycled both before each new query and in
	 * onDestroy.
	 */
	private Bitmap bitMap = null;
	/**
	 * Stays null until a query returns Error 0 and parses; Next refuses to continue while it is
	 * null, and the province and city pickers write their IDs into it.
	 */
	private QFCAppGetUserProduct productModel = null;

	private ScanDao scanDao;
	/**
	 * Also decides whether addRecord inserts a row; Sure2Add clears it when an un-uploaded record
	 * already exists for the barcode.
	 */
	private boolean isAddOptFlag = false;// 是否新增产品标志,如果是新增,就没有删除按钮
	/**
	 * Passed to OutAddrList as the address type; nothing here changes it from 0.
	 */
	private int type=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These flags and the layout are set before super.onCreate runs, so the base class setup
		// already sees them.
		isShowTitle = false;
		bNeedLogin = true;
		isShowUploadDownIco = false;
		setContentView(R.layout.activity_prod_view);

		super.onCreate(savedInstanceState);
		setTitle("产品详情");
		initScanDao();
	}

	@Override
	protected void initializeComponent() {
		super.initializeComponent();

		btn_prod_view_delData = (Button) findViewById(R.id.btn_prod_view_delData);
		tv_consumer_remark=(TextView) findViewById(R.id.tv_consumer_remark);//备注

		//产品信息
		iv_pro_view_model = (ImageView) findViewById(R.id.iv_pro_view_model);
		tv_pro_model_val = (TextView) findViewById(R.id.tv_pro_model_val);
		tv_pro_name_val = (TextView) findViewById(R.id.tv_pro_name_val);
		tv_pro_type_val = (TextView) findViewById(R.id.tv_pro_type_val);
		tv_service_tel_val = (TextView) findViewById(R.id.tv_service_tel_val);
		tv_warranty_per_val = (TextView) findViewById(R.id.tv_warranty_per_val);
		tv_preferential_per_val = (TextView) findViewById(R.id.tv_preferential_per_val);
		tv_pro_no_val = (TextView) findViewById(R.id.tv_pro_no_val);

		//消费者信息
		et_consumer_consumerName = (EditText) findViewById(R.id.et_consumer_consumerName);
		et_consumer_tel=(EditText) findViewById(R.id.et_consumer_tel);
		tv_consumer_provice = (TextView) findViewById(R.id.tv_consumer_provice);
		tv_consumer_city = (TextView) findViewById(R.id.tv_consumer_city);
		et_consumer_addr = (EditText) findViewById(R.id.et_consumer_addr);
		et_consumer_remark = (EditText) findViewById(R.id.et_consumer_remark);
		
		// 等待对话框
		processDialog = ProgressDialogEx.createProgressDialogEx(this, 5000L, "系统提示", "正在查询,请稍候...",
				new ProgressDialogEx.OnTimeOutListener() {
					@Override
					public void onTimeOut(ProgressDialogEx dialog) {
						dialog.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(), "网络超时,请稍候再操作", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
		QCFAppApplication applicationQFC=(QCFAppApplication) application;
		// For maintenance scans the remark fields are hidden, so Sure2Add copies an untouched
		// remark text.
		if(applicationQFC .getSendScanType()==Enums.EScanType.MaintainScan){// 如果维修获取扫描,那么就去掉备注信息
			et_consumer_remark.setVisibility(View.GONE);//备注
			tv_consumer_remark.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initializeValues() {
		super.initializeValues();
		Bundle bundle = getIntent().getExtras();
		// Defaults to false, so the delete button is shown unless the caller marks this as a new
		// product.
		isAddOptFlag = getIntent().getBooleanExtra("isAddOptFlag", false);
		if (!isAddOptFlag) {
			btn_prod_view_delData.setVisibility(View.VISIBLE);
		}

		url = bundle.getString("url");
		getIntent().getStringExtra("Barcode");

		// Only URLs starting with "http" are queried; anything else shows a format error and
		// closes the screen.
		if (url.startsWith("http")) {
			barcode = new BarcodeURL().ParseBarcodeFromURL(url);

			if (url.contains("Product.aspx")) {
				url = url.replace("Product.aspx", "ProductQFC.aspx");
			}

			Network net = new Network(this);

			// Clearing the barcode here keeps Next from working on a product that was never
			// loaded.
			if (!net.HasNetwork()) {
				barcode = "";
				ShowMsg("没有连接Internet网络!");
			} else {
				new ProgressBarAsyncTask().execute();
			}
		} else {
			ShowMsg("二维码格式不正确!");
			this.finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recyleImage();
	}

	/**
	 * Nulling after recycle lets the method be called again safely from onPreExecute and
	 * onDestroy.
	 */
	private void recyleImage() {
		if (bitMap != null) {
			bitMap.recycle();
			bitMap = null;
		}
	}

	/**
	 * Lazily creates the DAO; it is called again from Next and addRecord, so those paths never see
	 * a null DAO.
	 */
	private void initScanDao() {
		if (scanDao == null) {
			scanDao = new ScanDao(getApplicationContext());
		}
	}

	// 下一步操作
	public void Next(View v) {
		// All three must be present: a barcode, and a product model from a successful query.
		if (barcode != null && !TextUtils.isEmpty(barcode) && productModel != null) {
			// A ProviceID of 0 means no province has been picked, for example when the server
			// record has no address and the user has not used SelectProCity yet.
			if (productModel.ProviceID == 0) {
				ShowMsg("请先补录 省,市,详细地址后才能进行下一步操作!");
			} else if (et_consumer_consumerName.getText().toString().trim().equals("")) {
				ShowMsg(" 消费者姓名不能为空!");
			} else if (et_consumer_tel.getText().toString().trim().equals("")) {
				ShowMsg(" 消费者电话不能为空!");
			} else {
				// 修改回传数据
				productModel.setConsumerName(et_consumer_consumerName.getText().toString().trim());
				productModel.setConsumerMobile(et_consumer_tel.getText().toString().trim());
				productModel.setDetailAddr(et_consumer_addr.getText().toString().trim());

				initScanDao();// 初始化数据库
				
				// Chinese label for the scan type, used only in the duplicate-warning message;
				// sales is the default.
				String scanText="销售";
				String scanType=((QCFAppApplication)application) .getSendScanType().value;
				if(scanType.equals(Enums.EScanType.MaintainScan.value)){
					scanText="维修";
				} else if(scanType.equals(Enums.EScanType.DistributionScan.value)){
					scanText="配送";
				} if(scanType.equals(Enums.EScanType.InstallScan.value)){
					scanText="安装";
				}
				
				// The duplicate warning only applies to new records; cancelling the dialog does
				// nothing, because its negative listener is null.
				if (isAddOptFlag && scanDao.getCount(productModel.Barcode,scanType) > 0) {
					
					String msg =String.format("本产品今天已登记过[%s] 数据,确定要继续操作吗?",scanText);
					PromptUtils.getInstance().showAlertDialog(this, msg, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
							Sure2Add();
						}
					}, null);
				}else{
					Sure2Add();
				}
			}
		} else {
			ShowMsg("请重新扫描单号后才能继续操作!");
		}
	}
	
	/**
	 * 确定新增分支 下一步操作
	 */
	private void Sure2Add() {
		Intent intent = new Intent();
		String scanType=((QCFAppApplication)application).getSendScanType().value;
		// An existing un-uploaded record turns this add into a view. No new row is inserted, the
		// next screen receives isAddOptFlag false, and for maintenance scans the stored status,
		// remark, fault and solution are forwarded.
		ScanVO scanModel=scanDao.getUnUploadBarTopOneByBarcode(productModel.Barcode,scanType);
		if(scanModel!=null){//说明扫描条码以前没有 做新增操作,只是做查询
			isAddOptFlag=false;
		}
		// 是否新增扫描事件做的标志
		if(isAddOptFlag)
		{
			((QCFAppApplication)application).setScanTime(DateUtil.format(new Date(),"HHmmss"));
		}
		// The remark is copied before addRecord so that it is saved in the new row.
		productModel.Remark= et_consumer_remark.getText().toString();
		addRecord();
		// 如果维修获取扫描
		if (((QCFAppApplication)application) .getSendScanType()==Enums.EScanType.MaintainScan){
			intent.setClass(this, MaintainActivity.class);
			
			if(scanModel!=null){
				intent.putExtra("HandleStatus", scanModel.HandleStatus);
				intent.putExtra("Remark",  scanModel.Remark);
				intent.putExtra("Fault",  scanModel.Fault);
				intent.putExtra("Solution",  scanModel.Solution);
			}
		}else{
			 intent.setClass(this, QFCCaptureActivity.class);
		}
		intent.putExtra("TakeInvoicePhoto", false);
		intent.putExtra("isAddOptFlag", isAddOptFlag);

		Bundle bundle = new Bundle();
		bundle.putSerializable("GetUserProduct_M", productModel);// 回传数据
		intent.putExtras(bundle);

		startActivity(intent);
		// Closing this screen keeps Back from returning to a product that has already been handed
		// on.
		ProdViewActivity.this.finish();
	}

	private void addRecord() {
		if (isAddOptFlag) {

			initScanDao();
			Enums.EScanType scanType=((QCFAppApplication)this.application).getSendScanType();
			

			// Shadows the inherited application field with the same object obtained via
			// getApplicationContext.
			QCFAppApplication application = (QCFAppApplication) getApplicationContext();

			ScanVO model = new ScanVO();

			model.ScanTime = new Date();
			model.ScanType = scanType.value;
			// Uses the same image prefix that delData later passes when it deletes this row.
			model.ImgPreName = application.getHalfImgPath(-2);// 默认一个
			// Zero marks the row's images as not yet uploaded.
			model.IsAllImgUpload = 0;// 0表示还没有上传 图片
			model.ConsumerName = productModel.ConsumerName;
			model.ConsumerMobile = productModel.ConsumerMobile;
			model.ProviceID = productModel.ProviceID;
			model.ProviceName = productModel.ProviceName;
			model.CityID = productModel.CityID;
			model.CityName = productModel.CityName;
			model.DetailAddr = productModel.DetailAddr;

			model.ProductID = productModel.ProductID;
			model.ManufacturerName = productModel.ManufacturerName;// 产品品牌
			model.ShowBarcode = productModel.ShowBarcode;

			model.ProductName = productModel.ProductName;// 产品名称
			model.ProductType = productModel.ProductType;// 型号,规格
			model.ServiceTel = productModel.ServiceTel;// 整机服务电话
			model.WarrantyPer = productModel.WarrantyPer;// 保修期限
			model.PreferentialPer = productModel.PreferentialPer;// 产品优惠期
			model.AdsImgURL = productModel.AdsImgURL;// 厂商广告图
			model.Barcode = productModel.Barcode;
			model.Remark = productModel.Remark;
			
			model.Fault=productModel.Fault;
			model.HandleStatus=productModel.HandleStatus;
			model.Solution=productModel.Solution;

			scanDao.addRecord(model);// 插入数据
		}
	}

	/**
	 * The map screen returns an "Addr" string that replaces the detail address field.
	 */
	public void getLoc(View v) {
		Intent intent = new Intent(this, MapControlDemo.class);
		startActivityForResult(intent, this.get_loc_req_code);
	}

	// 选择省市
	public void SelectProCity(View v) {
		// Opens the top-level list: ID 0 with parent 0 selects provinces.
		Intent intent = new Intent(this, OutAddrList.class);
		intent.putExtra(this.STR_I_PARA_ADDR_TYPE, type);
		intent.putExtra(this.STR_I_PARA_ID, 0);
		intent.putExtra(this.STR_I_PARA_PID, 0);
		startActivityForResult(intent, get_province_req);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch needs RESULT_OK, so a cancelled picker leaves the previous values unchanged.
		if (resultCode == RESULT_OK && get_loc_req_code == requestCode) {
			et_consumer_addr.setText(data.getStringExtra("Addr"));
		} else if (resultCode == RESULT_OK && get_province_req == requestCode) {
			productModel.ProviceID = data.getIntExtra(this.STR_I_PARA_ID, 0);
			productModel.ProviceName = data.getStringExtra(this.STR_I_PARA_ADDR_NAME);
			tv_consumer_provice.setText(productModel.ProviceName);

			// Chains straight into the city list with ID 1 and the chosen province as parent, for
			// example province 12 opens the cities whose parent is 12; cancelling there keeps the
			// old city.
			Intent intent = new Intent(this, OutAddrList.class);

			intent.putExtra(this.STR_I_PARA_ADDR_TYPE, type);
			intent.putExtra(this.STR_I_PARA_ID, 1);
			intent.putExtra(this.STR_I_PARA_PID, productModel.ProviceID);
			startActivityForResult(intent, get_city_req);
		} else if (resultCode == RESULT_OK && get_city_req == requestCode) {
			productModel.CityID = data.getIntExtra(this.STR_I_PARA_ID, 0);
			productModel.CityName = data.getStringExtra(this.STR_I_PARA_ADDR_NAME);
			tv_consumer_city.setText(productModel.CityName);
		}
	}

	/**
	 * 删除此条数据
	 */
	public void delData(View v) {

		// The row is matched by barcode, scan type and image prefix. Only when at least one row is
		// deleted are image files 1 to 5 removed and the screen closed; otherwise the dialog
		// simply closes.
		PromptUtils.getInstance().showAlertDialog(this, "确定要删除此条数据吗?", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				QCFAppApplication application = (QCFAppApplication) getApplicationContext();
				Enums.EScanType scanType = application.getSendScanType();
				String imgPreName=application.getHalfImgPath(-2);
				
				int row = scanDao.delSingleData(productModel.Barcode, scanType.value,imgPreName);
				if (row > 0) {
					ShowMsg("删除成功!");
					// 并且把获取的图片也一起删除
					for (int i = 1; i < 6; i++) {
						String imgPath = application.getFullImgPath(i);

						File file = new File(imgPath);
						if (file.exists()) {
							file.delete();
						}
					}
					finish();
				}
			}
		}, null);
	}

	/**
	 * 返回上一页
	 */
	public void backView(View v) {
		this.finish();
	}


	/**
	 * Runs the product query off the UI thread and updates the views in onPostExecute.
	 */
	class ProgressBarAsyncTask extends AsyncTask<Integer, Integer, String> {

		 String[]  para = null;
		 String[]  values = null;

		/**
		 * Returned when the query succeeds; any other result string is an error message for the
		 * failure toast.
		 */
		private String RESULT_SUC = "SUC";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (processDialog != null && ProgressDialogEx.isBusying) {
				return;
			}

			 // The request sends a single parameter named Barcode with the parsed barcode.
			 para = new String[] { "Barcode" };
			 values = new String[] { barcode };

			// 显示等待框
			processDialog.show();

			// The previous bitmap is released before a new one is downloaded.
			recyleImage();// 回收图片

		}

		@Override
		protected String doInBackground(Integer... arg0) {
			String strRes = null;
			try {

				strRes = RequestComm.request(para, values, ProdViewActivity.this.application,
						Enums.EAction.GetUserProducts);
				if (StrUtil.isNullOrEmpty(strRes)) {
					strRes = "没有相关的数据,或网络异常";
				} else {
					// The header's message carries the product JSON on success; on any other Error
					// value it remains the text later shown in the failure toast.
					RespondHead headModel = GsonUtil.jsonToBean(strRes, RespondHead.class);
					strRes = headModel.getMessage();

					if (headModel.Error == 0) {// 查询成功

						productModel = GsonUtil.jsonToBean(strRes,
								QFCAppGetUserProduct.class);

						// 从网络中获取图片
						if (productModel != null && productModel.AdsImgURL != null
								&& !TextUtils.isEmpty(productModel.AdsImgURL)) {

							// The image download happens here, on the background thread, so the UI
							// thread never waits on the network.
							bitMap = LoadPicture.getHttpBitmap(productModel.AdsImgURL);
						}

						strRes = RESULT_SUC;
					}
				}
			} catch (Exception ex) {
				// Any failure turns into a generic error string and is also reported to Bugly's
				// crash report.
				ex.printStackTrace();
				strRes = "查询时出错";
				CrashReport.postCatchedException(ex);
			}
			return strRes;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			processDialog.dismiss();

			// Success is judged by productModel rather than by the result string; a model parsed
			// here fills every field.
			if (productModel != null) {
				try{
				

				// Falls back to the bundled logo when there is no image. setBackground needs API
				// 16, hence the NewApi suppression, and errors here are reported without stopping
				// the text fields from filling.
				if (bitMap != null) {
					iv_pro_view_model.setBackground(null);

					iv_pro_view_model.setImageBitmap(bitMap);
				} else {
					iv_pro_view_model.setImageResource(R.drawable.model_logo);
				}
				}catch(Exception ex){
					CrashReport.postCatchedException(ex);
					ex.printStackTrace();
				}

				// 品牌|产品名称|型号| //产品名称
				tv_pro_model_val.setText(productModel.ManufacturerName);

				tv_pro_name_val.setText(productModel.ProductName);

				tv_pro_type_val.setText(productModel.ProductType);

				tv_service_tel_val.setText(productModel.ServiceTel);

				tv_warranty_per_val.setText(productModel.WarrantyPer);

				tv_preferential_per_val.setText(productModel.PreferentialPer);

				tv_pro_no_val.setText(productModel.ShowBarcode);

				// 购机人信息
				et_consumer_consumerName.setText(productModel.ConsumerName);

				et_consumer_tel.setText(productModel.ConsumerMobile);
				tv_consumer_provice.setText(productModel.ProviceName);

				tv_consumer_city.setText(productModel.CityName);

				et_consumer_addr.setText(productModel.DetailAddr);

			} else {
				// Shows the error text from doInBackground and closes the screen, since there is
				// nothing to display.
				Toast toast = Toast.makeText(getApplicationContext(), "操作失败:" + result, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				ProdViewActivity.this.finish();
			}
		}
	}
}
