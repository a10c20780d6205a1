/*
 * Extends the product record with the bookkeeping for one scan: a local ID, the IsSynchronized and
 * IsAllImgUpload flags kept as ints, an image name prefix, the scan time and the scan type. The
 * accessors only read and write the public fields. The ints start at 0, and ScanTime, ImgPreName
 * and ScanType start at null.
 */
package com.kk.qfcapp.model;

import java.util.Date;

public class ScanVO extends QFCAppGetUserProduct {

	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public int getIsSynchronized() {
		return IsSynchronized;
	}
	
	public void setIsSynchronized(int isSynchronized) {
		IsSynchronized = isSynchronized;
	}	
	public String getImgPreName() {
		return ImgPreName;
	}	
	public void setImgPreName(String imgPreName) {
		ImgPreName = imgPreName;
	}
	
	public int getIsAllImgUpload() {
		return IsAllImgUpload;
	}	
	public void setIsAllImgUpload(int isAllImgUpload) {
		IsAllImgUpload = isAllImgUpload;
	}	
	
	public String getScanType(){
		return ScanType;
	}		
	public void setScanType(String scanType){
		ScanType=scanType;
	}
	
	
	public Date getScanTime() {
		return ScanTime;
	}	
	public void setScanTime(Date scanTime) {
		ScanTime = scanTime;
	}
	
	public int ID;
	public int IsSynchronized;
	public String  ImgPreName;
	public int IsAllImgUpload;
	public Date ScanTime;
	public String ScanType; //自带的扫描和远程传进来的图片
}
