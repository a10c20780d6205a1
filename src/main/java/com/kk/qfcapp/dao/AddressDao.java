/*
 * Keeps a local copy of an address hierarchy in the b_address table. download pulls the records
 * changed since the newest stored UpdateTime and upserts them. getList reads the direct children
 * of one parent. BaseDao runs the SQL built by the overrides below, so getSearchSql, getInsertSql
 * and getInsertParams must stay in step.
 */
package com.kk.qfcapp.dao;

import android.content.Context;

import com.kk.comlib.dao.BaseDao;
import com.kk.comlib.util.DateUtil;
import com.kk.comlib.util.Enums;
import com.kk.comlib.util.GsonUtil;
import com.kk.comlib.util.StrUtil;
import com.kk.comlib.vscrm.RequestComm;
import com.kk.qfcapp.model.AddressVO;
import com.kk.qfcapp.model.RespAddresses;
import com.kk.qfcapp.service.QCFAppApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressDao extends BaseDao {
	public AddressDao(Context context) {
		super(context, DataBaseOption.getInstance());
		tableName = "b_address";
	}

	@Override
	protected String getSearchSql(String[] words) {
		// The always-true 1=1 lets every condition passed in words begin with " and".
		String sql = "select ID,PID,Type,AddressName,UpdateTime from b_address  where 1=1   ";
		return sql + StrUtil.arrayToString(words);
	}

	@Override
	protected Object[] getInsertParams(Object object) {
		AddressVO model = (AddressVO) object;
		// The order matches the column list in getInsertSql, with ID last.
		Object[] objs = { model.getPID(), model.getType(),
				model.getAddressName(),
				DateUtil.format(model.getUpdateTime(), DateUtil.YMDHMS),
				model.getID() };
		return objs;
	}

	@Override
	protected String getInsertSql() {
		// replace into overwrites any row with the same primary key ID, so a record that is
		// downloaded again updates the stored row instead of adding a duplicate.
		return "replace into  b_address    (PID,Type,AddressName,UpdateTime  ,ID    ) values (?,?,?,? ,?) ";
	}

	private String getLastTime() {
		String sql = "select Max(UpdateTime) from b_address ";
		String lasttime = dataBaseManager.querySingleData(sql, null);
		return lasttime;
	}

	public List<Map<String, Object>> getList(int parentId) {
		List<Map<String, Object>> lst = new ArrayList<>();
		// Only the ID and AddressName of each child are returned. For example, parentId 3 yields
		// one map per row whose PID is 3, and an unknown parent gives an empty list.
		String[] words = new String[] { " and PID=?" };
		String[] selectArgs = new String[] { String.valueOf(parentId) };
		List<AddressVO> lstObj = getListObj(words, selectArgs, AddressVO.class);
		for (AddressVO model : lstObj) {
			Map<String, Object> map = new HashMap<>();
			map.put("ID", model.getID());
			map.put("AddressName", model.getAddressName());
			lst.add(map);
		}
		return lst;
	}

	public boolean download() throws Exception {
		try {
			// The context given to the constructor must be the QCFAppApplication, or this cast
			// throws ClassCastException.
			QCFAppApplication application = (QCFAppApplication) context;
			String lasttime = getLastTime();
			String[] para = null;
			String[] values = null;
			// An empty table gives no maximum, so the fixed baseline below is sent instead.
			if (!StrUtil.isNullOrEmpty(lasttime)) {
				para = new String[] { "LastUpdateTime" };
				values = new String[] { lasttime };
			} else {
				para = new String[] { "LastUpdateTime" };
				values = new String[] { "2010-01-01 00:00:00" };
			}
			String strRes = RequestComm.request(para, values,
					application, Enums.EAction.GetAddressList);

			if (StrUtil.isNullOrEmpty(strRes))
				return false;

			RespAddresses respAddresses = GsonUtil.jsonToBeanDateSerializer(strRes, RespAddresses.class, "yyyy-MM-dd HH:mm:ss");
			// A blank reply, or a reply without AddressList, counts as nothing downloaded and
			// stores nothing; request or parse exceptions reach the caller.
			if (respAddresses == null || respAddresses.AddressList == null)
				return false;

			addRecord(respAddresses.AddressList);

			return true;
		} catch (Exception ex) {
			throw ex;
		}
	}
}
