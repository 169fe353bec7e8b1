// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient, the Play
// Games sign-in: there is no account here, so every connect is refused (SIGN_IN_FAILED), told to
// the failed listener on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final OnConnectionFailedListener failedListener;

	private GoogleApiClient(OnConnectionFailedListener failedListener) {
		this.failedListener = failedListener;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (failedListener != null) {
					failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_FAILED));
				}
			}
		});
	}

	public static class Builder {
		private OnConnectionFailedListener failedListener;

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListener = listener;
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(failedListener);
		}
	}
}
