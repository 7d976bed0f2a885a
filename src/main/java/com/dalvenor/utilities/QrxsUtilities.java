/*
 * Turns a status code into a label by dropping the sign and keeping exactly two digits, so -2
 * gives C02 and 123 gives C23.
 */
package com.dalvenor.utilities;

import java.text.NumberFormat;

public class QrxsUtilities {

	public QrxsUtilities() {
		super();
	}

	public static String formatStatusCode(int statusCode){

		int newCd=Math.abs(statusCode);
		
		NumberFormat nf=NumberFormat.getInstance();
		nf.setMinimumIntegerDigits(2);
		nf.setMaximumIntegerDigits(2);
	    String newStatusCode="C"+nf.format(newCd);
	    
		return(newStatusCode);
	}

}
