/*
 * Edits the repair details of one product record passed in under "GetUserProduct_M": fault,
 * solution, remark and a handling result picked from three radio buttons. initializeComponent ties
 * the radio group to handleResult, and initializeValues reads the record and the flag that says
 * whether this is a new entry. Next copies the trimmed fields into that same record, saves it
 * through ScanDao, then hands it on to QFCCaptureActivity and closes this screen.
 */
package com.kk.qfcapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.kk.comlib.activity.BaseTitleActivity;
import com.kk.qfcapp.dao.ScanDao;
import com.kk.qfcapp.model.QFCAppGetUserProduct;
import com.kk.qfcapp.service.QCFAppApplication;

public class MaintainActivity extends BaseTitleActivity {

	private EditText et_maintain_fault, et_maintain_solution,
			et_maintain_remark;
	private boolean isAddOptFlag;
	RadioGroup radioGroup;
	private QFCAppGetUserProduct productModel = null;
	/**
	 * Handling result codes: 0 for radioOK, 1 for radioUnFinish, 2 for radioUnCanFix; it starts at
	 * 0 so an untouched group counts as OK.
	 */
	private int handleResult = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTitle = true;
		bNeedLogin = true;
		isShowUploadDownIco = false;
		setContentView(R.layout.activity_maintain);
		super.onCreate(savedInstanceState);
		setTitle("维修");

	}

	@Override
	protected void initializeComponent() {
		super.initializeComponent();
		et_maintain_fault = (EditText) findViewById(R.id.et_maintain_fault);
		et_maintain_solution = (EditText) findViewById(R.id.et_maintain_solution);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		et_maintain_remark = (EditText) findViewById(R.id.et_maintain_remark);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.radioOK) {
							handleResult = 0;
						} else if (checkedId == R.id.radioUnFinish) {
							handleResult = 1;
						} else if (checkedId == R.id.radioUnCanFix) {
							handleResult = 2;
						}
					}
				});

	}

	@Override
	protected void initializeValues() {
		super.initializeValues();
		productModel = (QFCAppGetUserProduct) getIntent().getSerializableExtra(
				"GetUserProduct_M");
		Intent intent = this.getIntent();

		// False means an existing record is being edited, so the fields below are pre-filled from
		// extras; true leaves the form empty.
		isAddOptFlag = this.getIntent().getBooleanExtra("isAddOptFlag",
				false);

		if (!isAddOptFlag) {

			String remark = intent.getStringExtra("Remark"); /* 备注 */

			if (remark != null) {
				et_maintain_remark.setText(remark);
			}

			int HandleStatus = intent.getIntExtra("HandleStatus",
					0); /* 表示处理结果 */

			// Checking a button here also fires the group listener, so handleResult is synced to
			// the stored status; any status other than 0, 1 or 2 leaves the buttons and
			// handleResult unchanged.
			if (HandleStatus == 0) {
				((RadioButton) radioGroup.findViewById(R.id.radioOK))
						.setChecked(true);
			} else if (HandleStatus == 1) {
				((RadioButton) radioGroup.findViewById(R.id.radioUnFinish))
						.setChecked(true);
			} else if (HandleStatus == 2) {
				((RadioButton) radioGroup.findViewById(R.id.radioUnCanFix))
						.setChecked(true);
			}

			/* 分别表示故障现象，维修措施 */

			String Fault = intent.getStringExtra("Fault");
			if (Fault != null) {
				et_maintain_fault.setText(Fault);
			}

			String Solution = intent.getStringExtra("Solution");
			if (Solution != null) {
				et_maintain_solution.setText(Solution);
			}
		}
	}

	public void Next(View v) {
		QCFAppApplication application = (QCFAppApplication) getApplicationContext();
		// The same productModel object is updated in place, then saved and forwarded, so the next
		// screen sees these edits.
		productModel.Remark = et_maintain_remark.getText().toString().trim();
		productModel.HandleStatus = handleResult;
		productModel.Fault = et_maintain_fault.getText().toString().trim();
		productModel.Solution = et_maintain_solution.getText().toString()
				.trim();

		// This image name prefix from the application is stored together with the record by
		// UpdateMaintainInfo.
		String ImgPreName = application.getHalfImgPath(-2);
		new ScanDao(getApplicationContext()).UpdateMaintainInfo(productModel,
				ImgPreName);

		Intent intent = new Intent();
		intent.setClass(MaintainActivity.this, QFCCaptureActivity.class);
		intent.putExtra("TakeInvoicePhoto", false); /* 这段是维修，所以，不需要做这个。 */
		intent.putExtra("isAddOptFlag", isAddOptFlag);
		Bundle bundle = new Bundle();

		// 向下个界面传递相关的信息.

		bundle.putSerializable("GetUserProduct_M", productModel);
		intent.putExtras(bundle);
		startActivity(intent);
		// Finishing here means going back from the capture screen does not return to this form.
		finish();

	}
}
