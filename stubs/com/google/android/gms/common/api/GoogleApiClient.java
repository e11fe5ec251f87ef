package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' client, a sign-in service that is not served here. There
 * are no Play services, so connect() answers onConnectionFailed and the client stays
 * unconnected, unless a test's own call to signInForTest signs a player in; then connect()
 * answers onConnected. Both answers come later on the main thread, as the real client's do.
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private static String sSignedInPlayer;

	private ConnectionCallbacks mCallbacks;
	private OnConnectionFailedListener mFailedListener;
	private String mPlayer;

	/** For tests only: the player that later connect() calls sign in, or null for none. */
	public static void signInForTest(String playerName) {
		sSignedInPlayer = playerName;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mPlayer = sSignedInPlayer;
				if (mPlayer == null) {
					mFailedListener.onConnectionFailed(new ConnectionResult());
				} else {
					mCallbacks.onConnected(null);
				}
			}
		});
	}

	public boolean isConnected() {
		return mPlayer != null;
	}

	public void disconnect() {
		mPlayer = null;
	}

	/** The signed-in player's name, or null while unconnected. */
	public String getPlayerName() {
		return mPlayer;
	}

	public static class Builder {
		private GoogleApiClient mClient = new GoogleApiClient();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mClient.mCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mClient.mFailedListener = listener;
			return this;
		}

		public Builder addApi(Object api) {
			return this;
		}

		public Builder addScope(Object scope) {
			return this;
		}

		public GoogleApiClient build() {
			return mClient;
		}
	}
}
