/*
 * Holds the status and text that every portal reply starts with.
 */
package com.kk.comlib.vscrm;

/** The head of every portal reply: Error 0 is success, else Message is the error text. */
public class RespondHead {
	public int Error;
	public String Message;

	public String getMessage() {
		return Message;
	}
}
