/*
 * Base fragment that can bind to the IBTRemoteService in its own app package and hands the bound
 * interface to subclasses. Binding starts in onActivityCreated only when a subclass overrides
 * isServiceConnectionEnabled to return true. The ServiceConnection callbacks then set or clear the
 * interface, and onDestroy unbinds. getService returns null before the connection arrives and
 * after a disconnect, so callers must check it.
 */
package com.samsung.accessory.triathlonmgr.activity.musictransfer.list;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.samsung.accessory.triathlon.service.IBTRemoteService;

public abstract class BaseFragment extends Fragment implements ServiceConnection {
    private final static String TAG = "Triathlon_BaseFragment";

    /**
     * Binder proxy for the remote service, written only by the two connection callbacks and
     * onDestroy.
     */
    private IBTRemoteService mRemoteService = null;

    /**
     * Records that bindService was called, so onDestroy unbinds once and never unbinds a
     * connection that was not registered.
     */
    private boolean mServiceBound = false;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(TAG, this + " onServiceConnected() - service: " + service + " activity "+getActivity());
        mRemoteService = IBTRemoteService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(TAG, this + " onServiceDisconnected()");
        mRemoteService = null;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, this + " onActivityCreated() - savedInstanceState: " + savedInstanceState);

        if (isServiceConnectionEnabled() == true) {
            // The intent action is the interface's fully qualified class name, and setPackage
            // limits resolution to this app's package.
            Intent intent = new Intent(IBTRemoteService.class.getName());
            intent.setPackage("com.samsung.accessory.triathlonmgr");
            getActivity().bindService(intent, this, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
            mServiceBound = true;
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, this + "onDestroy() mRemoteService " + mRemoteService);
        // Unbinding is done whenever a binding was registered, even if no interface is held
        // because the connection has not arrived or onServiceDisconnected has cleared it.
        if (mServiceBound) {
            mServiceBound = false;
            Log.d(TAG, this + "unbindservice baselistfragment ");
            getActivity().unbindService(this);
            mRemoteService = null;
        }
        super.onDestroy();
    }

    /**
     * The default is no binding, so onActivityCreated skips bindService unless a subclass returns
     * true.
     */
    protected boolean isServiceConnectionEnabled() {
        return false;
    }

    protected final IBTRemoteService getService() {
        return mRemoteService;
    }
}
