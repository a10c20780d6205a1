/*
 * Guides the user through up to five product photos, saves each as a compressed JPEG under the
 * application's path for slots 1 to 5, and then uploads a scan record followed by every photo that
 * exists. The camera starts in takePhotoClick, its result returns through onActivityResult into
 * HandleBitmap, and setImageIndex refreshes the title, preview and buttons whenever index changes.
 * Submitting runs SkipClick, then addRecord, then ProgressBarAsyncTask, which posts the record and
 * then sends each photo in base64 slices, passing progress text to the dialog through handler. The
 * shared index field and the application's per-slot image paths tie capture and upload together.
 */
package com.kk.qfcapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.comlib.activity.BaseTitleActivity;
import com.kk.comlib.ctrl.ProgressDialogEx;
import com.kk.comlib.util.Enums;
import com.kk.comlib.util.GsonUtil;
import com.kk.comlib.util.NetworkUtil;
import com.kk.comlib.util.PromptUtils;
import com.kk.comlib.vscrm.RequestComm;
import com.kk.comlib.vscrm.RespondHead;
import com.kk.qfcapp.dao.ScanDao;
import com.kk.qfcapp.model.QFCAppGetUserProduct;
import com.kk.qfcapp.model.UploadImageReq;
import com.kk.qfcapp.service.QCFAppApplication;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.PictureUtil;

public class QFCCaptureActivity extends BaseTitleActivity {
	QCFAppApplication application = null;

	/**
	 * Current photo slot, from 1 to 5; it starts from the "picIndex" extra and is moved by
	 * nextClick and backView.
	 */
	private int index = 1;
	private String BTN_TEXT_NEXT = "下一张";
	private String BTN_TEXT_SUB = "提交";
	private Button btn_next;

	ProgressDialogEx processDialog = null;
	private QFCAppGetUserProduct productModel = null;

	/**
	 * Message code that doInBackground posts so that handler changes the progress dialog text on
	 * the main thread.
	 */
	private int Handler_chageText = 1001;

	// 带进度条的异步任务
	public class ProgressBarAsyncTask extends
			AsyncTask<Integer, Integer, String> {
		/**
		 * doInBackground returns this marker only when everything succeeds; onPostExecute treats
		 * any other string as error text to show.
		 */
		private String RE_SUC = "SUC";
		String[] scans;
		String[] values = null;
		String dataType = "";
		/**
		 * Record id the server returns for the first request; it is sent with every image slice.
		 */
		Long recordID = 0l;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if( processDialog == null || processDialog.isBusying == false ) {
				processDialog.show();
			}
		}

		@Override
		protected String doInBackground(Integer... params) {

			String strRes = null;
			Enums.EScanType scanType = application.getSendScanType();

			// An unmapped scan type leaves dataType empty, so the task returns an error before
			// making any network call.
			switch (scanType) {
			case SaleScan:
				dataType = "Sales";
				break;
			case DistributionScan:
				dataType = "Distribution";
				break;
			case InstallScan:
				dataType = "Install";
				break;
			case MaintainScan:
				dataType = "Maintain";
				break;
			default:
				break;
			}
			if (TextUtils.isEmpty(dataType)) {
				return "操作类型为空,请退出登录后再操作!";
			}
			scans = new String[] { "Scans", "dataType" };
			values = new String[] { GsonUtil.objectToJson(productModel), dataType };
			// Each image's base64 text is sent in slices of at most 20 × 1024 = 20480 characters.
			final int maxPacketSize = 20 * 1024;
			
			try {
				// The first request creates the record, and images are sent only if its Error is
				// 0. In that case the response message is parsed as the record id, so a
				// non-numeric message throws and ends up in the catch block.
				strRes = RequestComm.request(
						scans, values, application, Enums.EAction.UploadDISM);
				RespondHead headModel = GsonUtil.jsonToBean(strRes, RespondHead.class);
				strRes = headModel.getMessage();

				if (headModel.Error == 0) {
					// The local scan entry is first updated with false; only after every image
					// succeeds is it updated again with true.
					recordID = Long.valueOf(strRes);
					// 更改状态
					scanDao.UpdateStat(false, productModel.Barcode,
							scanType.value, application.getHalfImgPath(-2), 1);

					// 判断完后,继续把所有图片上传
					boolean isAllImgUploadSuc = true;
					int imageTotalCount = 5;
					int reTryTimes = 0;
					// 失败时重传当前图片,超过3次后跳到下一张
					int i = 1;
					// Walks slots 1 to 5. A missing file skips its slot, and a failed image
					// retries the same slot. reTryTimes counts attempts, so after the fourth
					// failed attempt the slot is given up and the overall result is marked failed.
					while (i <= imageTotalCount) {
						//待上传的图片文件
						String imgPath = application.getFullImgPath(i);
						if( new File(imgPath).exists() == false ) {//文件不存在
							i++;
							continue;
						}
						boolean isImgUploadSuc = true;
						Message msg = new Message();
						msg.what = Handler_chageText;
						msg.obj = (reTryTimes > 1) ? String.format("正在第%s尝试重传第%s张图片,请稍候...", reTryTimes, i) : String.format("正在上传第%s张图片,请稍候...", i);
						handler.sendMessage(msg);
						reTryTimes++;
						String imgData = com.kk.comlib.util.ImageUtil.fileToBase64(imgPath);
						final int totalSize = imgData.length();
						int leftSize = imgData.length();
						int sendStartIndex = 0;
						int sendEndIndex = sendStartIndex;
						// For example, 50000 characters go out as 0–20480, 20480–40960 and
						// 40960–50000; totalSize - leftSize always equals sendStartIndex. A failed
						// slice stops the loop, and headModel keeps the failing response for the
						// checks below.
						while( leftSize > 0 && isImgUploadSuc ) {
							int packetSize = maxPacketSize;
							if( leftSize < maxPacketSize ) {//最后一包了
								packetSize = leftSize;
							}
							sendEndIndex += packetSize;
							String sendPacket = imgData.substring(totalSize - leftSize,sendEndIndex);
							
							headModel = uploadImage(sendPacket,i,sendStartIndex,sendEndIndex,totalSize);
							if( headModel.Error == 0 ) {
								isImgUploadSuc = true;
							}
							else {
								isImgUploadSuc = false;
							}
							sendStartIndex += packetSize;
							leftSize -= packetSize;
						}
						
						// A successful image's file is deleted before moving on, so a later retry
						// or upload never resends it.
						if (headModel.Error == 0) {
							reTryTimes = 0;
							delteImageFile(i);
							i++;
						}
						else if (headModel.Error != 0 && reTryTimes > 3) {
							i++;
							reTryTimes = 0;
							isAllImgUploadSuc = false;
						}
						if (i == imageTotalCount) {
							if ( headModel.Error != 0) {
								isAllImgUploadSuc = false;
							}
						}
					}

					if (isAllImgUploadSuc) {
						scanDao.UpdateStat(true, productModel.Barcode,
								scanType.value, application.getHalfImgPath(-2),
								1);
					}
					// The record exists on the server even when an image fails, but the caller
					// then gets error text instead of RE_SUC.
					strRes = isAllImgUploadSuc ? RE_SUC : "图片上传失败";
				} else {
					strRes = headModel.Message;
					if (strRes == null) {
						strRes = "上传失败";
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, such as a network, parsing or null-response error, ends the task
				// with a generic message and is reported to the crash reporter.
				strRes = "查询时出错";
				CrashReport.postCatchedException(e);
			}

			return strRes;
		}

		/**
		 * Sends one slice together with its slot number, product, data type, record id and
		 * from/to/count offsets, so the server can reassemble the base64 text. Returns the parsed
		 * response head.
		 */
		private RespondHead uploadImage(String sendPacket,int ImgIndex,int from,int to,int count) throws Exception {
			UploadImageReq uploadImageReq = new UploadImageReq();
			uploadImageReq.ImgData = sendPacket;
			uploadImageReq.ImgIndex = ImgIndex;
			uploadImageReq.ProductID = productModel.ProductID;
			uploadImageReq.DataType = dataType;
			uploadImageReq.RecordID = recordID;
			uploadImageReq.from = from;
			uploadImageReq.to = to;
			uploadImageReq.count = count;
			
			scans = new String[] { "Scans" };
			values = new String[] {GsonUtil.objectToJson(uploadImageReq) };
			
			String strRes = RequestComm.request(
					scans, values, application, Enums.EAction.UploadDISMImage);
			RespondHead headModel = GsonUtil.jsonToBean(strRes, RespondHead.class);
			return headModel;
			
		}
		
		private void delteImageFile(int index) {
			String strFullPath = application.getFullImgPath(index);
			File fileImg = new File(strFullPath);
			if( fileImg.exists() ) {
				fileImg.delete();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			processDialog.dismiss();
			// On success all five slot files are removed and the activity closes. On failure the
			// files are kept so the user can upload again.
			if (result.equals(RE_SUC)) {
				for (int i = 1; i <= 5; i++) {
					delteImageFile(i);
				}
				ShowMsg( "上传成功!");
				index = 1;
				QFCCaptureActivity.this.finish();
			} else {
				ShowTip("操作失败:" + result);
			}
		}
	}

	Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == Handler_chageText) {
				processDialog
						.setMessage(msg.obj.toString());
			}
		}
	};

	TextView tvTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isShowTitle = false;
		bNeedLogin = true;
		isShowUploadDownIco = false;
		setContentView(R.layout.activity_qfctakepicture);
		super.onCreate(savedInstanceState);
		
		application = (QCFAppApplication) getApplicationContext();
		// The image folder is created only when external storage is mounted; mkdir creates just
		// the last path level.
		if (isSDCARDMounted()) {
			// 检查是否建了文件夹
			String path = Environment.getExternalStorageDirectory() + "/"
					+ application.imgPath;
			File filePath = new File(path);
			if (!filePath.exists()) {
				filePath.mkdir();
			}
		}

		initCtrls();
		initScanDao();
	}

	Bitmap bitmap ;
	/**
	 * Recycles the preview bitmap before a new one replaces it and when the activity is destroyed.
	 */
	private void relImageRes() {
		if( bitmap != null ) {
			bitmap.recycle();
			bitmap = null;
		}
	}
	private File fileImg = null;

	public void backView(View v) {
		// Back from the first slot closes the screen; from any other slot it steps back one slot.
		if (index == 1) {
			super.finish();
		} else {
			index--;
			setImageIndex();
		}
	}
	public void delImage(View v) {
		// The file is kept in a field because the confirmation callback deletes it later.
		String strFullPath = application.getFullImgPath(index);
		fileImg = new File(strFullPath);
		if( fileImg.exists() ) {
			PromptUtils.getInstance().showAlertDialog(this, "确定要删除本张图片吗?",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						fileImg.delete();
						imv_photo.setImageResource(R.drawable.cam128);
						ShowMsg("删除成功!");
					}
				}
				, null
			);//end show alertdialog
		}
		else {
			ShowMsg("没有相关图片");
		}
	}
	public void setTitleText(String title) {
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	private void setImageIndex() {
		// Shows a title such as 3/5 and points the camera's output file at this slot's path.
		String title = String.format("照片:%s/5", index);
		setTitleText(title); 
		TEMP_PHOTO_FILE = application.getHalfImgPath(index);

		String strFullPath = application.getFullImgPath(index);
		File fileImg = new File(strFullPath);
		relImageRes();
		if( fileImg.exists() ) {
			bitmap = BitmapFactory.decodeFile(strFullPath);
			imv_photo.setImageBitmap(bitmap);
		}
		else {
			imv_photo.setImageResource(R.drawable.cam128);
		}
		
		// On the last slot the next button becomes the submit button and the skip button is
		// hidden.
		if (index == 5) {
			btn_next.setText(BTN_TEXT_SUB);
			btn_cap_skip.setVisibility(View.GONE);
		} else {
			btn_next.setText(BTN_TEXT_NEXT);
			btn_cap_skip.setVisibility(View.VISIBLE);
		}
	}

	public void takePhotoClick(View v) {
		try {
			Intent intent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			
			// With an output URI the camera writes the full image into TEMP_PHOTO_FILE, and
			// onActivityResult reads it back from the same path. Without a URI the camera returns
			// only a thumbnail.
			Uri uri = getTempUri();
			if (uri != null) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			}
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void HandleBitmap(Bitmap image,boolean isFromBook) {
		String strFullPath = application.getFullImgPath(index);
		
		// The image is reduced by ImageUtil.comp, written as a quality-30 JPEG to the slot's full
		// path in place of any older file, and then shown as the preview.
		Bitmap bitmapTmp = com.kk.comlib.util.ImageUtil.comp(image);
		File fileImg = new File(strFullPath);
		if( fileImg.exists() || fileImg.length() == 0 ) {
			fileImg.delete();
		}
		if( bitmapTmp != null ) {
			FileOutputStream fOut = null; 
			try { 
				fOut = new FileOutputStream(fileImg); 
			} catch (FileNotFoundException e) { 
				e.printStackTrace(); 
				return;
			} 
			
			bitmapTmp.compress(Bitmap.CompressFormat.JPEG, 30, fOut); 
			try { 
				fOut.flush(); 
			} catch (IOException e) { 
				e.printStackTrace(); 
			} 
			try { 
				fOut.close(); 
			} catch (IOException e) { 
				e.printStackTrace(); 
			}  
		}
		relImageRes();
		bitmap = bitmapTmp;
		imv_photo.setImageBitmap(bitmap);
	}
    
    private boolean isAddOptFlag = true;

	ImageView imv_photo;

	private void initCtrls() {
		btn_cap_skip = (Button)findViewById(R.id.btn_cap_skip);
		btn_next = (Button)findViewById(R.id.btn_next);
		// The caller chooses the starting slot. When isAddOptFlag is set, the camera opens
		// immediately for that slot.
		index = getIntent().getIntExtra("picIndex", 1);
		imv_photo = (ImageView)findViewById(R.id.imv_photo);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		
		isAddOptFlag = getIntent().getBooleanExtra("isAddOptFlag", false);
		if( isAddOptFlag ) {
			TEMP_PHOTO_FILE = application.getHalfImgPath(index);
		}

		setImageIndex();

		productModel = (QFCAppGetUserProduct) getIntent().getSerializableExtra(
				"GetUserProduct_M");

		// The upload dialog times out after 100 × 1000 ms = 100 s. On timeout it cancels the
		// running task and shows a toast.
		processDialog = ProgressDialogEx.createProgressDialogEx(this, 100 * 1000, "系统提示", "正在上传,请稍候...",new ProgressDialogEx.OnTimeOutListener(){
			@Override
			public void onTimeOut(ProgressDialogEx dialog) {
				dialog.dismiss();
				if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED ) {
					asyncTask.cancel(true);
				}
				Toast toast = Toast.makeText(
						getApplicationContext(), "网络超时,请稍候再上传", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
		processDialog.setCancelable(false);
		
		if (isAddOptFlag) {
			ShowMsg( "摄像头已打开,请进行拍照");
			takePhotoClick(imv_photo);
		}
	}

	public void nextClick(View v) {
		// Next moves to the following slot and opens the camera; on slot 5 it submits instead.
		if (index != 5) {
			index++;
			setImageIndex();
			takePhotoClick(imv_photo);
		} else {
			SkipClick(btn_cap_skip);
		}
	}

	private ProgressBarAsyncTask asyncTask = null;

	private File getTempFile() {
		// The temp path is relative to the external storage root and is created empty so that the
		// camera can write into it. Returns null when storage is not mounted or the file cannot be
		// created.
		if (isSDCARDMounted()) {
			File file = new File(Environment.getExternalStorageDirectory(),
					TEMP_PHOTO_FILE);
			try {
				file.createNewFile();
			} catch (IOException e) {
				return null;
			}
			return file;
		}
		return null;
	}

	private Uri getTempUri() {
		File file = getTempFile();
		if( file != null ) {
			return Uri.fromFile(file);
		}
		else {
			return null;
		}
	}

	private String TEMP_PHOTO_FILE = "";

	protected boolean isSDCARDMounted() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	private Button btn_cap_skip;

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {

		// 返回未收到结果时关闭,并删除空文件
		String path = Environment.getExternalStorageDirectory() + "/"
				+ TEMP_PHOTO_FILE;
		// A cancelled capture leaves an empty temp file, which is removed; a non-empty file from
		// an earlier shot stays.
		if (resultCode != RESULT_OK) {
			File file = new File(path);
			if(file.exists() && file.length() == 0 ) {
				file.delete();
			}
			return;
		}

		// 判断是不是有扩展存储卡
		if (isSDCARDMounted()) {
			//已经取得一个Bitmap
			Bitmap bitmap = PictureUtil.getSmallBitmap(path);
			//保存下来
			HandleBitmap(bitmap,false);
		} else {
			if (data != null) {
				Uri mImageCaptureUri = data.getData();
				if (mImageCaptureUri == null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap image = extras.getParcelable("data");

						HandleBitmap(image,true);
					}
				}
			}
		}
	}

	public void SkipClick(View v) {

		NetworkUtil.ENetType type = NetworkUtil.getNetType(getApplicationContext());
		// With no network only a tip is shown. On Wi-Fi a plain confirmation appears, and other
		// networks get a warning about data size. Both confirmations lead to addRecord.
		if (type == null || type == NetworkUtil.ENetType.None) {
			this.ShowTip( "网络未连接!请连网后再上传!");
		} else if (type.equals(NetworkUtil.ENetType.Wifi)) {
			PromptUtils.getInstance().showAlertDialog(this, "确定要继续上传吗?",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							addRecord();
						}
					}
					, null
			);
		} else {
			PromptUtils.getInstance().showAlertDialog(this, "图片数据过大,建议Wifi环境下上传! 确定要继续上传吗?",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						addRecord();
					}
				}
				, null
			);
		}
	}

	private void addRecord() {

		// The DAO is ensured here because addRecord writes to it before starting the task.
		initScanDao();
		//是否所有图片都上传了
		int IsAllImgUpload = 0;
		boolean isHaveImg = false;
		// IsAllImgUpload becomes 1 only when none of the five slot files exist, so a record
		// without photos is stored as complete before the upload starts.
		for (int i = 1; i < 6; i++) {
			String imgPath = application.getFullImgPath(i);
			File file = new File(imgPath);
			if (file.exists()) {
				isHaveImg = true;
			}
		}
		if( isHaveImg == false ) {
			IsAllImgUpload = 1;
		}
		Enums.EScanType scanType = application.getSendScanType();

		String ImgPreName = application.getHalfImgPath(-2);
		scanDao.UpdateStat(true, productModel.Barcode, scanType.value,
				ImgPreName, IsAllImgUpload);

		asyncTask = new ProgressBarAsyncTask();
		asyncTask.execute();
	}

	@Override
	protected void onDestroy() {
		relImageRes();
		
		super.onDestroy();
	}
	private ScanDao scanDao;
	/**
	 * Creates at most one ScanDao per activity; repeated calls reuse it.
	 */
	private void initScanDao() {
		if( scanDao == null ) {
			scanDao = new ScanDao(getApplicationContext());
		}
	}

	public void ShowTip(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("系统提示")
				.setIcon(R.drawable.ic_launcher).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog m = builder.create();
		m.show();
	}
}
