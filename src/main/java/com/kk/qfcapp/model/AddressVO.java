/*
 * One node of the address tree, linked to its parent by PID; UpdateTime lets a later download
 * fetch only the entries changed since the last one.
 */
package com.kk.qfcapp.model;

import java.util.Date;

/**
 * One address of the province/city tree, as the portal and b_address name its fields.
 */
public class AddressVO {
	public int ID;
	public int PID;
	public int Type;
	public String AddressName;
	public Date UpdateTime;

	public int getID() {
		return ID;
	}

	public int getPID() {
		return PID;
	}

	public int getType() {
		return Type;
	}

	public String getAddressName() {
		return AddressName;
	}

	public Date getUpdateTime() {
		return UpdateTime;
	}
}
