/*
 * Builds an exception message from a timestamp, the C-prefixed status label, a generic text and an
 * optional detail line, and keeps the code for getCode.
 */
package com.dalvenor;

import com.dalvenor.utilities.QrxsUtilities;
import com.torverio.dalvenor.EQRSConst;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QRXSException extends Exception{
	private int code;

	public QRXSException(String msgGeneric,String msg,int code){
		super(formatMsg(msgGeneric,msg,code));
		setCode(code);
	}
	
	private static String formatMsg(String genericMsg,String msg,int code){
		Date currDate=new Date();
		SimpleDateFormat dateFormatter=new SimpleDateFormat("[MMM dd, yyyy HH:mm:ss]");
		// msg must be non-null because equals is called on it; an empty msg leaves nothing after
		// the generic text, otherwise the detail goes on its own line after --, e.g. (C02) text
		// \r\n--detail.
		String thirdField=(msg.equals(EQRSConst.EMPTY_STR))? "{3}\r\n":"\r\n--{3}\r\n";
		String formattedMsg=MessageFormat.format(
				"{0} ({1}) {2} " + thirdField,
				new String[] {dateFormatter.format(currDate),
						QrxsUtilities.formatStatusCode(code),
				genericMsg,msg});
		return formattedMsg;
	}
	
	private void setCode(int code) {
		this.code = code;
	}


	public String getCode() {
		return QrxsUtilities.formatStatusCode(code);
	}
	
}
