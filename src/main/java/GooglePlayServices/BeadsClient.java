/*
 * Implements GoogleApiClient together with its connection-callback and connection-failure listener
 * interfaces, but holds no state and does no work. Every method that returns a value gives back
 * null, false or 0, and every void method has an empty body, including connect, disconnect and the
 * three listener callbacks. The constructor passes itself to the class's own registration methods,
 * which store nothing, so an instance acts as a client that is never connected and never reports
 * events.
 */
package GooglePlayServices;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.zze;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.concurrent.TimeUnit;

public class BeadsClient implements GoogleApiClient,GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Registering this object as its own listener goes to the empty methods below, so
	 * isConnectionCallbacksRegistered and isConnectionFailedListenerRegistered still answer false
	 * afterwards.
	 */
	public BeadsClient()
	{
	   this.registerConnectionFailedListener(this);
       this.registerConnectionCallbacks(this);		
	}

	@Override
	public PendingResult<Status> clearDefaultAccountAndReconnect() {
		return null;
	}

	/**
	 * Callers get null rather than a ConnectionResult, so code that reads a status from it has to
	 * check for null first.
	 */
	@Override
	public ConnectionResult blockingConnect() {
		return null;
	}

	@Override
	public ConnectionResult blockingConnect(long timeout, TimeUnit units) {
		return null;
	}

	@Override
	public void connect() {
	}

	@Override
	public void disconnect() {
	}

	@Override
	public void dump(String prefix, FileDescriptor fd, PrintWriter writer,String[] args) {
	}

	@Override
	public Context getContext() {
		return null;
	}

	@Override
	public Looper getLooper() {
		return null;
	}

	/**
	 * Always false, and isConnecting is false as well, so any caller that gates work on a
	 * connection takes its disconnected path.
	 */
	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public boolean isConnecting() {
		return false;
	}

	@Override
	public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) {
		return false;
	}

	@Override
	public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
		return false;
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void reconnect() {
	}

	@Override
	public void registerConnectionCallbacks(ConnectionCallbacks listener) {
	}

	@Override
	public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
	}

	@Override
	public void stopAutoManage(FragmentActivity lifecycleActivity) {
	}

	@Override
	public int getSessionId() {
		return 0;
	}

	/**
	 * Returns null whatever key is passed.
	 */
	@Override
	public <C extends Api.zza> C zza(Api.zzc<C> c) {
		return null;
	}

	@Override
	public boolean zza(Api<?> api) {
		return false;
	}

	@Override
	public boolean zza(Scope scope) {
		return false;
	}

	@Override
	public <A extends Api.zza, T extends com.google.android.gms.common.api.zza.zza_2<? extends Result, A>> T zzb(T t) {
		return null;
	}

	@Override
	public boolean zzb(Api<?> api) {
		return false;
	}

	@Override
	public <L> zze<L> zzf(L listener) {
		return null;
	}

	@Override
	public <A extends Api.zza, R extends Result, T extends com.google.android.gms.common.api.zza.zza_2<R, A>> T zza(T t) {
		return null;
	}

	@Override
	public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
		
	}

	@Override
	public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
		
	}

	/**
	 * Not an override: this overload takes no activity and, like the rest, does nothing.
	 */
	public void stopAutoManage() {
		
	}
}
