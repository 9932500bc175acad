// Stand-in for Google Play services (not on Maven Central): a client that connects in memory, with no network.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	/**
	 * Set only by a test: the next connect() fails with this result instead of connecting.
	 */
	public static ConnectionResult failNextConnection;

	private final Context context;
	private final ConnectionCallbacks connectionCallbacks;
	private final OnConnectionFailedListener connectionFailedListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean connecting, connected;

	GoogleApiClient (Builder builder) {
		context = builder.context;
		connectionCallbacks = builder.connectionCallbacks;
		connectionFailedListener = builder.connectionFailedListener;
	}

	public Context getContext () {
		return context;
	}

	public boolean isConnected () {
		return connected;
	}

	public boolean isConnecting () {
		return connecting;
	}

	/**
	 * Connects later on the main thread, as the real client does, then calls back.
	 */
	public void connect () {
		if (connecting || connected) return;
		connecting = true;
		final ConnectionResult failure = failNextConnection;
		failNextConnection = null;
		// No service is contacted in this stub: the posted task connects unless failNextConnection
		// held a result when connect was called.
		handler.post(new Runnable() {
			@Override public void run () {
				if (!connecting) return;
				connecting = false;
				if (failure != null) {
					if (connectionFailedListener != null) connectionFailedListener.onConnectionFailed(failure);
				} else {
					connected = true;
					if (connectionCallbacks != null) connectionCallbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect () {
		connecting = false;
		connected = false;
	}

	public interface ConnectionCallbacks {
		void onConnected (Bundle connectionHint);

		void onConnectionSuspended (int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed (ConnectionResult result);
	}

	public static class Builder {
		private final Context context;
		private ConnectionCallbacks connectionCallbacks;
		private OnConnectionFailedListener connectionFailedListener;

		public Builder (Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks (ConnectionCallbacks callbacks) {
			connectionCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener (OnConnectionFailedListener listener) {
			connectionFailedListener = listener;
			return this;
		}

		/**
		 * The addApi overloads, addScope and setViewForPopups ignore their arguments in this stub,
		 * unlike the real builder, which passes the APIs and scopes on to the client it builds.
		 */
		public <O> Builder addApi (Api<O> api, O options) {
			return this;
		}

		public Builder addApi (Api<?> api) {
			return this;
		}

		public Builder addScope (Scope scope) {
			return this;
		}

		public Builder setViewForPopups (View view) {
			return this;
		}

		public GoogleApiClient build () {
			return new GoogleApiClient(this);
		}
	}
}
