/*
 * Connects a GoogleApiClient for the owning activity when the user asks to sign in. The client is
 * built on the first call and kept, so later calls only call connect again. A successful
 * connection is only logged. A failed one is logged with its error code and shown as the
 * sign_in_failed toast.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.dalnobex.ad.util.MResource;

/**
 * The Play Games sign-in shared by the three game base activities. A refused sign-in is told to
 * the user with the sign_in_failed toast.
 */
class GameHelper {
	private final Activity activity;
	private GoogleApiClient googleApiClient;

	GameHelper(Activity activity) {
		this.activity = activity;
	}

	void beginUserInitiatedSignIn() {
		// The callbacks are attached once, with the client, so repeated sign-ins do not add
		// duplicate listeners.
		if (googleApiClient == null) {
			googleApiClient = new GoogleApiClient.Builder(activity)
					.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
						@Override
						public void onConnected(Bundle connectionHint) {
							Log.i("", "hel: signed in.");
						}

						@Override
						public void onConnectionSuspended(int cause) {
						}
					}).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
						@Override
						public void onConnectionFailed(ConnectionResult result) {
							Log.i("", "hel: sign-in failed: " + result.getErrorCode());
							Toast.makeText(activity, activity.getString(MResource.getIdByName(activity,
									"string", "sign_in_failed")), Toast.LENGTH_LONG).show();
						}
					}).build();
		}
		googleApiClient.connect();
	}
}
