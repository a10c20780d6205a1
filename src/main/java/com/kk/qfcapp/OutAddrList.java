/*
 * Shows one level of an address picker (city, county or address) in a grid. It reads the level
 * type and parent ID from the intent and loads that parent's children from AddressDao. Tapping an
 * item returns its ID and name, with the type and parent, to the caller as RESULT_OK. If the list
 * is empty, it finishes without setting a result.
 */
package com.kk.qfcapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.kk.comlib.activity.BaseTitleActivity;
import com.kk.qfcapp.dao.AddressDao;

import java.util.List;
import java.util.Map;

public class OutAddrList extends BaseTitleActivity {

	AddressDao addressDao;
	List<Map<String, Object>> listSource;
	SimpleAdapter simpleAdapter;
	GridView gv_out_addrlist;

	int choseType; /* 表示选择的类型，市，县，地址。 */
	/**
	 * The default of 0 also applies when the intent carries no parent ID, so the top level is
	 * loaded.
	 */
	int parentId = 0;/* 表示父亲ID，如果是第一节，传入的是0.如果是市级，那么为第一节的ID,等。 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTitle = true;
		bNeedLogin = true;
		isShowUploadDownIco = false;
		setContentView(R.layout.activity_out_addrlist);
		setTitle("选择销售地");

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initializeComponent() {
		super.initializeComponent();
		gv_out_addrlist = (GridView) findViewById(R.id.gv_out_addrlist);
		gv_out_addrlist.setOnItemClickListener(gvClickItem);
	}

	@Override
	protected void initializeValues() {
		super.initializeValues();
		addressDao = new AddressDao(getApplicationContext());

		Intent intent = this.getIntent();
		choseType = intent.getIntExtra(STR_I_PARA_ADDR_TYPE, 0);
		parentId = intent.getIntExtra(STR_I_PARA_PID, 0);/* 父亲 */

		listSource = addressDao.getList(parentId); /* 通过父亲ID得到相关的列表。 */

		// Finishing before setResult leaves the caller with no selection data.
		if (listSource == null || listSource.size() == 0) { /* 如果没有相关的数据,就返回即可的。 */
			ShowMsg("没有相关的数据,可供选择! 如果确定有数据,请稍候再试....");
			this.finish();
			return;
		}

		// Only one view ID is given, so only the name is shown; the ID stays in each row's map for
		// the click handler.
		simpleAdapter = new SimpleAdapter(this, listSource, R.layout.gv_item,
				new String[] { STR_I_PARA_ADDR_NAME, STR_I_PARA_ID },
				new int[] { R.id.gv_ItemText });

		gv_out_addrlist.setAdapter(simpleAdapter);
	}

	private AdapterView.OnItemClickListener gvClickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			// Returns the row map from listSource at the tapped position.
			Map<String, Object> map = (Map<String, Object>) simpleAdapter
					.getItem(position);/* 点击的是哪一个位置。 */
			// The ID is read back through toString, so any stored value type whose text is an
			// integer works.
			int iTempId = Integer.valueOf(map.get(STR_I_PARA_ID)
					.toString()); /* 地址ID，包括市，县，地址。 */
			String sTempName = map.get(STR_I_PARA_ADDR_NAME).toString(); /* 地址名称 */

			Intent intent = new Intent();
			intent.putExtra(STR_I_PARA_ADDR_TYPE, choseType); /* 传递点击的是哪一个类型，包括市，县，地址。 */
			intent.putExtra(STR_I_PARA_ADDR_NAME, sTempName); /* 选择的是哪一个名称。 */
			intent.putExtra(STR_I_PARA_PID, parentId); /* 上一级别的ID */
			intent.putExtra(STR_I_PARA_ID, iTempId); /* 这一级的ID */
			// The caller gets both this level's ID and its parent ID, so it can tell which level
			// and branch was picked.
			setResult(RESULT_OK, intent); /* 返回结果，这是一个RESULT_OK。 */

			finish();/* 结束 */
		}
	};

}
