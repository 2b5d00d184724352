/*
 * Holds the extras keys that the transfer summary and confirmation screens use for name, number
 * and amount.
 */
package com.orange.myorange.myaccount.topup;

public class TopupUtils {
	
	/************************************************
	 * 		CONSTANTES
	 ************************************************/
	
	public static String DATA = "DATA";
	public static String DISPLAY_NAME = "DISPLAY NAME";
	public static String PHONE_NUMBER = "PHONE NUMBER";
	public static String TRANSFER_AMOUNT = "TRANSFER AMOUNT";

}
