// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (Play Games
// sign-in can't be had here): the error a refused connection reports.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SIGN_IN_FAILED = 17;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
