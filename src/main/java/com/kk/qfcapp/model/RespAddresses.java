/*
 * Response that adds a list of AddressVO to the RespondHead fields; the list stays null until set.
 */
package com.kk.qfcapp.model;

import com.kk.comlib.vscrm.RespondHead;

import java.util.List;

public class RespAddresses extends RespondHead {
	
	public List<AddressVO> getAddressList() {
		return AddressList;
	}
	public void setAddressList(List<AddressVO> addressList) {
		AddressList = addressList;
	}
	
	public List<AddressVO> AddressList;	
}
