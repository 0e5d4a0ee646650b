// Host stand-in: the binder Robolectric hands to bindService for MainService. Like Android with
// BIND_AUTO_CREATE, the service is created on the first call and each call goes to its binder.
package com.samsung.accessory.triathlonmgr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.FileDescriptor;

class LazyBinder extends Binder {
    private final AppHost mHost;
    private IBinder mTarget;

    LazyBinder(AppHost host) {
        mHost = host;
    }

    private IBinder target() {
        if (mTarget == null) {
            mTarget = mHost.service().onBind(null);
        }
        return mTarget;
    }

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return target().queryLocalInterface(descriptor);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return target().transact(code, data, reply, flags);
    }

    @Override
    public void dump(FileDescriptor fd, String[] args) {
    }
}
