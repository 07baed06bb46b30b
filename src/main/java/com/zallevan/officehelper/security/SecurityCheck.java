/*
 * Compares the signing certificate's SHA-1 fingerprint, as returned by AppUtil, with two known
 * fingerprint strings.
 */
package com.zallevan.officehelper.security;

import android.content.Context;

import com.zallevan.officehelper.util.AppUtil;

public class SecurityCheck {
	
	private static final String SHA1 = "DA:0D:E2:26:86:65:B1:B1:9E:65:EB:6E:2D:A2:D9:D3:FD:A6:E1:84";
	
	private static final String SHA2 = "F4:86:70:47:1C:7C:3B:CD:02:CF:65:C2:AF:CA:7A:1E:4F:30:26:37";
	
	
	/**
	 * Returns true only when the fingerprint string exactly equals one of the two constants. It
	 * returns false for any other value, including null.
	 */
	public static boolean checkPackageChange(Context context) {
        String finger = AppUtil.getCertificateSHA1Fingerprint(context);
        if (SHA1.equals(finger)) {
        	return true;
        }
        if (SHA2.equals(finger)) {
        	return true;
        }
        return false;
    }

}
