/*
 * Base fragment that binds to IBTRemoteService in this app's own package during onStart and
 * unbinds in onDestroy. Subclasses reach the proxy through getRemoteService and isConnected. The
 * proxy sits in a static field shared by every instance, while each instance tracks its own bind
 * flag. The fragment also offers the same recursive setEnabledWithChildren helper as
 * MenuReorderAdapter.
 */
package com.samsung.accessory.triathlonmgr.activity.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.accessory.triathlon.service.IBTRemoteService;
import com.samsung.accessory.triathlon.utils.SLog;
import com.samsung.accessory.triathlon.utils.Util;
import com.samsung.android.uhm.framework.ui.base.BaseFragment;

public abstract class SettingsBaseFragment extends BaseFragment implements ServiceConnection {

    /**
     * Because this field is static, once any instance holds a proxy, other instances skip binding
     * in bindRemoteService and reuse it.
     */
    private static IBTRemoteService mRemoteService;
    private static String TAG = "Triathlon_SettingsBaseFragment";
    private boolean mIsBind = false;

    protected IBTRemoteService getRemoteService() {
        return mRemoteService;
    }

    @Override
    public void onStart() {
        super.onStart();
        bindRemoteService();
    }

    protected boolean isConnected() {
        try {
            // True only when a proxy exists and it reports a connection for the address from
            // Util.getBTAddressPerf; a RemoteException is printed and gives false.
            if (mRemoteService != null && mRemoteService.isConnected(Util.getBTAddressPerf(getActivity()))) {
                return true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void bindRemoteService() {
        SLog.d(TAG, "bindRemoteService() : " + mRemoteService + " , " + "mIsBind: " + mIsBind);
        if (mRemoteService == null && !mIsBind) {
            Intent intent = new Intent(IBTRemoteService.class.getName());
            intent.setPackage("com.samsung.accessory.triathlonmgr");
            // The intent uses the interface name as its action and sets an explicit package,
            // because from API 21 bindService rejects implicit service intents; mIsBind keeps
            // bindService's result.
            mIsBind = getActivity().bindService(intent, this, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
    }

    protected void unbindRemoteService() {
        SLog.d(TAG, "unbindRemoteService() : " + mRemoteService + " , " + "mIsBind: " + mIsBind);
        // Unbinds only what this instance bound; an IllegalArgumentException is printed and leaves
        // mIsBind true.
        if (mIsBind) {
            try {
                getActivity().unbindService(this);
                mIsBind = false;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        SLog.d(TAG, "onServiceConnected()");
        mRemoteService = IBTRemoteService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        SLog.d(TAG, "onServiceDisconnected()");
        // Clearing the shared reference makes isConnected return false until onServiceConnected
        // sets it again.
        mRemoteService = null;
        bindRemoteService();
    }

    protected void setEnabledWithChildren(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                setEnabledWithChildren(vg.getChildAt(i), enabled);
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        unbindRemoteService();
        super.onDestroy();
    }
}
