/*
 * Stores each scan with its consumer, address, product and maintenance details in t_scan, and
 * tracks its upload state with two flags, IsSynchronized and IsAllImgUpload. A row is pending
 * while either flag is 0. The count, top-one and list queries select pending rows of one ScanType,
 * UpdateStat sets a flag, and delSingleData and delData remove rows. Updates and single deletes
 * pick rows by Barcode, ScanType and ImgPreName together.
 */
package com.kk.qfcapp.dao;

import android.content.Context;
import android.database.Cursor;

import com.kk.comlib.dao.BaseDao;
import com.kk.comlib.util.DateUtil;
import com.kk.comlib.util.Enums;
import com.kk.comlib.util.StrUtil;
import com.kk.qfcapp.model.QFCAppGetUserProduct;
import com.kk.qfcapp.model.ScanVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanDao extends BaseDao {
	private Context context;

	public ScanDao(Context context) {
		super(context, DataBaseOption.getInstance());
		tableName = "t_scan";
		this.context = context;
	}

	@Override
	protected String getSearchSql(String[] words) {
		// Selects every column so rows map fully onto ScanVO; the 1=1 lets each condition in words
		// start with " and".
		String sql = "select  * from t_scan   where 1=1 ";
		return sql + StrUtil.arrayToString(words);
	}

	@Override
	protected Object[] getInsertParams(Object object) {
		ScanVO model = (ScanVO) object;
		// Values must follow the exact column order in getInsertSql, 26 in total. ScanTime is
		// stored as formatted text.
		Object[] objs = { DateUtil.format(model.ScanTime, DateUtil.YMDHMS),
                model.ScanType, model.IsAllImgUpload, model.ImgPreName,
                model.IsSynchronized, model.ConsumerName,
                model.ConsumerMobile, model.ProviceID, model.ProviceName, model.CityID,
                model.CityName, model.DetailAddr, model.ProductID,
                model.ManufacturerName, model.ShowBarcode,
                model.ProductName,
                model.ProductType, model.ServiceTel,
                model.WarrantyPer, model.PreferentialPer,
                model.AdsImgURL, model.Barcode,
                model.Remark, model.Fault, model.HandleStatus,
				model.Solution};
		return objs;
	}

	@Override
	protected String getInsertSql() {
		// ID is left out so that AUTOINCREMENT assigns it. Each call adds a new row, even for a
		// barcode that is already stored.
		return "insert into  t_scan    (ScanTime,ScanType,IsAllImgUpload,ImgPreName,IsSynchronized,ConsumerName,ConsumerMobile,ProviceID,ProviceName,CityID,CityName,DetailAddr,ProductID,ManufacturerName,ShowBarcode,ProductName,ProductType,ServiceTel,WarrantyPer,PreferentialPer,AdsImgURL,Barcode,Remark,Fault,HandleStatus,Solution      ) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ,?) ";
	}

	public int getCount(String barcode, String scanType) {
		String sql = " select count(id) from t_scan where  barcode=? and ScanType=? and ScanTime>=? and ScanTime<=? ";
		Cursor cursor = null;
		// Today's date text plus " 00:00:00" and " 23:59:59" bounds a whole-day window. ScanTime
		// is stored as formatted text, so it is compared with these bounds as text.
		String dateStr = DateUtil.getNowTimeByPattern("yyyy-MM-dd");
		String strT = "%s 00:00:00";
		String startTime = String.format(strT, dateStr);
		String strT1 = "%s 23:59:59";
		String endTime = String.format(strT1, dateStr);
		String[] selectionArgs = new String[] { barcode, scanType, startTime,
				endTime };
		int count = 0;
		try {
			cursor = dataBaseManager.queryData2Cursor(sql, selectionArgs);
			if (cursor != null) {
				// A count query returns a single row, so moveToLast lands on it. With no cursor,
				// or on an exception, the result stays 0.
				if (cursor.moveToLast()) {
					count = cursor.getInt(0);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return count;
	}

	public int getUnUploadCount(String scanType) {
		// Pending means the data or its images are not yet uploaded, that is, either flag is 0.
		String sql = " select count(id) from t_scan where ( IsSynchronized=0 or IsAllImgUpload=0)  and ScanType=? ";
		Cursor cursor = null;
		String[] selectionArgs = new String[] { scanType };
		int count = 0;
		try {
			cursor = dataBaseManager.queryData2Cursor(sql, selectionArgs);
			if (cursor != null) {
				if (cursor.moveToLast()) {
					count = cursor.getInt(0);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return count;
	}

	public ScanVO getUnUploadBarTopOne(String scanType) {
		String[] words = new String[] { " and (  IsSynchronized=0  or IsAllImgUpload=0)   and ScanType=?  " };
		String[] selectArgs = new String[] { scanType };
		// The query has no ORDER BY, so when several pending rows match, this SQL does not fix
		// which one comes back.
		ScanVO model = (ScanVO) getSingleObj(words, selectArgs, ScanVO.class);
		return model;
	}

	public ScanVO getUnUploadBarTopOneByBarcode(String barcode, String scanType) {
		String[] words = new String[] { " and  Barcode=?  and ( IsSynchronized=0  or IsAllImgUpload=0)   and ScanType=?  " };
		String[] selectArgs = new String[] { barcode, scanType };
		ScanVO model = (ScanVO) getSingleObj(words, selectArgs, ScanVO.class);
		return model;
	}

	public void UpdateStat(boolean isImg,String barcode, String scanType,
			String ImgPreName, int isAllUploadSuc) {
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("  update t_scan set ");
		// isImg picks the flag to set: false writes IsSynchronized and true writes IsAllImgUpload.
		// The value is isAllUploadSuc as text.
		if(!isImg)
			sbSql.append("   IsSynchronized=?  ");
		else
			sbSql.append("   IsAllImgUpload=?  ");
		// Every row matching all three keys is updated, not just one.
		sbSql.append("  where   ScanType=? and ImgPreName=? and   Barcode=? ");
		String[] values = new String[] { String.valueOf(isAllUploadSuc),scanType,
				ImgPreName, barcode};
		dataBaseManager.executeSqlByTran(sbSql.toString(), values);
	}

	public int delSingleData(String barcode, String scanType, String imgPreName) {
		String whereClause = "   Barcode=? and ScanType=? and ImgPreName=?";
		String[] whereArgs = new String[] { barcode, scanType, imgPreName };
		// Returns the result of delRecord for the rows that match the same three keys used by
		// UpdateStat.
		return delRecord(whereClause, whereArgs);
	}

	public List<Map<String, Object>> getUnUpload(String scanType) {
		String m_col_barcode = "barcode";
		String m_col_showBar = "showBar";
		String m_col_scanTime = "scanTime";
		String m_col_vo = "scanVO";
		List<Map<String, Object>> lstResult = new ArrayList<>();
		String[] words = new String[] { " and ScanType=? and ( IsSynchronized=0 or IsAllImgUpload=0) " };
		String[] selectArgs = new String[] { scanType };
		List<ScanVO> lstData = getListObj(words, selectArgs, ScanVO.class);
		if (lstData != null) {
			for (ScanVO model : lstData) {
				Map<String, Object> map = new HashMap<>();
				map.put(m_col_barcode, model.Barcode);
				// ShowBarcode must be non-null for every pending row, since it is trimmed here.
				map.put(m_col_showBar, model.ShowBarcode.trim());
				map.put(m_col_scanTime,
						DateUtil.format(model.ScanTime, DateUtil.YMDHMS));
				map.put(m_col_vo, model);

				lstResult.add(map);
			}
		}
		return lstResult;
	}

	public int delData(int day) {
		// day is an int placed directly in the SQL. For example, day 7 deletes the rows whose
		// ScanTime is earlier than seven days before the current local time, whatever their upload
		// state.
		String condition = "   datetime('now','localtime','-" + day
				+ " day')>datetime(ScanTime)";
		return delRecord(condition, null);
	}

	// ------------------对信息维护的操作
	public void UpdateMaintainInfo(QFCAppGetUserProduct model, String ImgPreName) {
		StringBuilder sbSql = new StringBuilder();
		sbSql.append("  update t_scan set ");
		sbSql.append("   Remark=?,HandleStatus=?,Fault=?,Solution=?  ");
		sbSql.append("  where   ScanType=? and ImgPreName=? and   Barcode=? ");
		// Maintenance edits always target MaintainScan rows, and HandleStatus is written in its
		// string form.
		String scanType = Enums.EScanType.MaintainScan.value;
		String[] values = new String[] {model.Remark,
				String.valueOf(model.HandleStatus),model.Fault, model.Solution, scanType,
				ImgPreName, model.Barcode};
		dataBaseManager.executeSqlByTran(sbSql.toString(), values);
	}
}
