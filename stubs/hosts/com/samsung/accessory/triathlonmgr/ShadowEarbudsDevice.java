// Host stand-in: Robolectric's Bluetooth device, with a new RFCOMM socket for each connect (as
// a phone gives) handed to the paired Earbuds stand-in, and the stand-in's name.
package com.samsung.accessory.triathlonmgr;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowEarbudsDevice extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice mDevice;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        Earbuds earbuds = Earbuds.at(mDevice.getAddress());
        if (earbuds != null) {
            // Unlike Android, where creating an RFCOMM socket reaches nothing until connect, this
            // stub hands each new socket to the Earbuds registered at this address, if any.
            earbuds.accept(socket);
        }
        return socket;
    }

    @Implementation
    @Override
    protected String getAliasName() throws ReflectiveOperationException {
        Earbuds earbuds = Earbuds.at(mDevice.getAddress());
        return earbuds != null ? earbuds.name : super.getAliasName();
    }

    @Implementation
    @Override
    protected String getName() {
        Earbuds earbuds = Earbuds.at(mDevice.getAddress());
        return earbuds != null ? earbuds.name : super.getName();
    }
}
