/*
 * Product and owner record whose public fields have matching getters and setters, so code may use
 * either and both see the same value. It is Serializable, so it can travel in a Bundle or Intent
 * extra, and ScanVO extends it with scan details. The name, mobile, province, city and address
 * strings, plus Fault and Solution, start as empty strings and HandleStatus starts at 0. The other
 * strings start null and the ids start at 0.
 */
package com.kk.qfcapp.model;

import java.io.Serializable;

public class QFCAppGetUserProduct implements Serializable {

	/**
	 * These accessors only read and write the public fields below; they add no checks and no
	 * copying.
	 */
	public String getConsumerName() {
		return ConsumerName;
	}
	public void setConsumerName(String consumerName) {
		ConsumerName = consumerName;
	}
	public String getConsumerMobile() {
		return ConsumerMobile;
	}
	public void setConsumerMobile(String consumerMobile) {
		ConsumerMobile = consumerMobile;
	}	
	public int getProviceID() {
		return ProviceID;
	}
	public void setProviceID(int proviceID) {
		ProviceID = proviceID;
	}
	public String getProviceName() {
		return ProviceName;
	}
	public void setProviceName(String proviceName) {
		ProviceName = proviceName;
	}
	public int getCityID() {
		return CityID;
	}
	public void setCityID(int cityID) {
		CityID = cityID;
	}
	
	public String getCityName() {
		return CityName;
	}
	public void setCityName(String cityName) {
		CityName = cityName;
	}
	public String getDetailAddr() {
		return DetailAddr;
	}
	public void setDetailAddr(String detailAddr) {
		DetailAddr = detailAddr;
	}
	
	
	public int getProductID() {
		return ProductID;
	}	
	public void setProductID(int productID) {
		ProductID = productID;
	}	
	
	public String getManufacturerName() {
		return ManufacturerName;
	}	
	public void setManufacturerName(String manufacturerName) {
		ManufacturerName = manufacturerName;
	}	
	public String getShowBarcode() {
		return ShowBarcode;
	}
	public void setShowBarcode(String showBarcode) {
		ShowBarcode = showBarcode;
	}
	public String getProductName() {
		return ProductName;
	}	
	public void setProductName(String productName) {
		ProductName = productName;
	}	
	public String getProductType() {
		return ProductType;
	}	
	public void setProductType(String productType) {
		ProductType = productType;
	}	
	
	
	public String getServiceTel() {
		return ServiceTel;
	}	
	public void setServiceTel(String serviceTel) {
		ServiceTel = serviceTel;
	}	
	
	
	public String getWarrantyPer() {
		return WarrantyPer;
	}
	public void setWarrantyPer(String warrantyPer) {
		WarrantyPer = warrantyPer;
	}
	
	
	public String getPreferentialPer() {
		return PreferentialPer;
	}
	public void setPreferentialPer(String preferentialPer) {
		PreferentialPer = preferentialPer;
	}
	
	
	public String getAdsImgURL() {
		return AdsImgURL;
	}	
	public void setAdsImgURL(String adsImgURL) {
		AdsImgURL = adsImgURL;
	}	
	public String getBarcode() {
		return Barcode;
	}
	public void setBarcode(String barcode) {
		Barcode = barcode;
	}
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String remark) {
		Remark = remark;
	}
	
	public String getFault() {
		return Fault;
	}
	public void setFault(String fault) {
		Fault = fault;
	}
	public int getHandleStatus() {
		return HandleStatus;
	}
	public void setHandleStatus(int handleStatus) {
		HandleStatus = handleStatus;
	}
	public String getSolution() {
		return Solution;
	}
	public void setSolution(String solution) {
		Solution = solution;
	}
	/**
	 * These owner and address strings default to empty text rather than null, so they can be shown
	 * or concatenated before anything sets them.
	 */
	public String ConsumerName="";  //用户姓名
	public String ConsumerMobile="";// '用户电话号码',
	public String ProviceName="";//'省份',
	public String CityName="";// '城市',
	public String DetailAddr="";  //详细地址
	public int ProductID;//'产品ID',
	public String ManufacturerName;//'生产商名称',
	public String ShowBarcode;//'商品条码',
	public String ProductName;//'商品名称', 
	public String ProductType;//'产品型号名称',
	public String ServiceTel;//'服务电话',
	/**
	 * Though described in months, the warranty period is held as a String, so any number must be
	 * parsed by the caller.
	 */
	public String WarrantyPer;//'保修时间（月为单位）',
	public String PreferentialPer;//'文字描述（优惠时间）',	
	public String AdsImgURL;//'广告图片',
	public String Barcode;//'扫描' 条码
	public String Remark;//'描述'
	/**
	 * ProviceID and CityID pair with ProviceName and CityName but have no explicit default, so
	 * they read 0 until a setter or direct assignment runs.
	 */
	public int ProviceID;
	
	public int CityID;
	public String Fault="";
	/**
	 * HandleStatus starts at 0, with Fault and Solution empty, so a new record has no fault or
	 * solution text.
	 */
	public int HandleStatus=0;
	public String Solution="";
}
