/*
 * Checks that the address download fills the local store, that the OutAddrList picker shows one
 * level and returns a choice, and that it closes when the level is empty.
 */
package com.kk.qfcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.kk.comlib.activity.BaseTitleActivity;
import com.kk.qfcapp.dao.AddressDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AddressTest extends AppTestBase {

	@Test
	public void downloadedAddressesFillTheProvinceAndCityPickers() throws Exception {
		login();
		assertTrue(new AddressDao(app).download());
		// The portal's data has three top-level entries, read back under parent 0.
		assertEquals(3, new AddressDao(app).getList(0).size());

		Intent intent = new Intent(app, OutAddrList.class).putExtra(BaseTitleActivity.STR_I_PARA_PID, 2);
		OutAddrList picker = Robolectric.buildActivity(OutAddrList.class, intent).setup().get();
		GridView grid = picker.findViewById(R.id.gv_out_addrlist);
		assertEquals(2, grid.getAdapter().getCount());
		// Clicks position 1 of two cities; the test accepts either city, so it does not fix the
		// order of the list.
		grid.performItemClick(null, 1, 0);
		Intent chosen = shadowOf(picker).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		int id = chosen.getIntExtra(BaseTitleActivity.STR_I_PARA_ID, 0);
		assertTrue(id == 201 || id == 202);
		assertEquals(id == 201 ? "杭州市" : "宁波市", chosen.getStringExtra(BaseTitleActivity.STR_I_PARA_ADDR_NAME));
	}

	@Test
	public void onlyChangedAddressesAreDownloadedAgain() throws Exception {
		login();
		AddressDao dao = new AddressDao(app);
		dao.download();
		// Entry 0 is renamed and given a newer UpdateTime, entry 1 only renamed, so the second
		// download takes only entry 0.
		portal.data.Addresses.get(0).AddressName = "广东";
		portal.data.Addresses.get(0).UpdateTime = "2020-01-01 00:00:00";
		portal.data.Addresses.get(1).AddressName = "不应更新";
		assertTrue(dao.download());
		assertTrue(dao.getList(0).toString().contains("广东"));
		assertTrue(!dao.getList(1).toString().contains("不应更新"));
	}

	@Test
	public void anEmptyLevelClosesThePicker() {
		// No address has parent 999, so the picker finishes at once and shows a toast.
		Intent intent = new Intent(app, OutAddrList.class).putExtra(BaseTitleActivity.STR_I_PARA_PID, 999);
		OutAddrList picker = Robolectric.buildActivity(OutAddrList.class, intent).setup().get();
		assertTrue(picker.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("没有相关的数据"));
	}
}
