// Stand-in for Google Play services (a sign-in service, not served): no account, no connection.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public interface GoogleApiClient {
    interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    PendingResult<Status> clearDefaultAccountAndReconnect();
    ConnectionResult blockingConnect();
    ConnectionResult blockingConnect(long timeout, TimeUnit units);
    void connect();
    void disconnect();
    void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);
    Context getContext();
    Looper getLooper();
    boolean isConnected();
    boolean isConnecting();
    boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener);
    boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener);
    void reconnect();
    void registerConnectionCallbacks(ConnectionCallbacks listener);
    void registerConnectionFailedListener(OnConnectionFailedListener listener);
    void stopAutoManage(FragmentActivity lifecycleActivity);
    int getSessionId();
    <C extends Api.zza> C zza(Api.zzc<C> c);
    boolean zza(Api<?> api);
    boolean zza(Scope scope);
    <A extends Api.zza, T extends zza.zza_2<? extends Result, A>> T zzb(T t);
    boolean zzb(Api<?> api);
    <L> zze<L> zzf(L listener);
    <A extends Api.zza, R extends Result, T extends zza.zza_2<R, A>> T zza(T t);
    void unregisterConnectionCallbacks(ConnectionCallbacks listener);
    void unregisterConnectionFailedListener(OnConnectionFailedListener listener);

    class Builder {
        private final Context context;
        private final ArrayList<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final ArrayList<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) { this.context = context; }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) { callbacks.add(listener); return this; }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) { failedListeners.add(listener); return this; }

        /**
         * The API is ignored, and build() succeeds even with none added; the real Builder fails
         * when no API was added.
         */
        public Builder addApi(Api<?> api) { return this; }

        public Builder addScope(Scope scope) { return this; }

        public GoogleApiClient build() { return new OfflineClient(context, callbacks, failedListeners); }
    }

    /** The client the Builder makes: it never connects, and each connect() ends in a failure that has no resolution. */
    class OfflineClient implements GoogleApiClient {
        private final Context context;
        private final ArrayList<ConnectionCallbacks> callbacks;
        private final ArrayList<OnConnectionFailedListener> failedListeners;

        OfflineClient(Context context, ArrayList<ConnectionCallbacks> callbacks, ArrayList<OnConnectionFailedListener> failedListeners) {
            this.context = context;
            this.callbacks = callbacks;
            this.failedListeners = failedListeners;
        }

        /**
         * The returned result never completes; the real call reports when the account is cleared.
         */
        public PendingResult<Status> clearDefaultAccountAndReconnect() { return new PendingResult<>(); }
        public ConnectionResult blockingConnect() { return new ConnectionResult(ConnectionResult.SIGN_IN_FAILED); }
        public ConnectionResult blockingConnect(long timeout, TimeUnit units) { return blockingConnect(); }

        /**
         * Each failure listener is called at once on the caller's thread, before connect()
         * returns, with a new SIGN_IN_FAILED result; the real client connects in the background
         * and reports later. Iterating over a copy lets a listener unregister itself during the
         * loop.
         */
        public void connect() {
            for (OnConnectionFailedListener l : new ArrayList<>(failedListeners)) l.onConnectionFailed(blockingConnect());
        }

        public void disconnect() { }
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
        public Context getContext() { return context; }
        public Looper getLooper() { return context.getMainLooper(); }
        public boolean isConnected() { return false; }
        public boolean isConnecting() { return false; }
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) { return callbacks.contains(listener); }
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) { return failedListeners.contains(listener); }
        public void reconnect() { connect(); }
        public void registerConnectionCallbacks(ConnectionCallbacks listener) { callbacks.add(listener); }
        public void registerConnectionFailedListener(OnConnectionFailedListener listener) { failedListeners.add(listener); }
        public void stopAutoManage(FragmentActivity lifecycleActivity) { }
        public int getSessionId() { return 0; }
        public <C extends Api.zza> C zza(Api.zzc<C> c) { return null; }
        public boolean zza(Api<?> api) { return false; }
        public boolean zza(Scope scope) { return false; }
        public <A extends Api.zza, T extends zza.zza_2<? extends Result, A>> T zzb(T t) { return t; }
        public boolean zzb(Api<?> api) { return false; }
        public <L> zze<L> zzf(L listener) { return new zze<>(); }
        public <A extends Api.zza, R extends Result, T extends zza.zza_2<R, A>> T zza(T t) { return t; }
        public void unregisterConnectionCallbacks(ConnectionCallbacks listener) { callbacks.remove(listener); }
        public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) { failedListeners.remove(listener); }
    }
}
