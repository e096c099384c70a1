// Stand-in for the native 3D panel driver (a device this machine lacks): keeps the device's open
// state; each call answers 0 when done, -1 when the device is not open.
package com.holden.entertainmentcenter.nativeclasses;

import android.util.Log;

public class panelControl {
    private static boolean sDeviceOpen = false;

    public static synchronized int OpenDevice() {
        sDeviceOpen = true;
        return 0;
    }

    public static synchronized int CloseDevice() {
        sDeviceOpen = false;
        return 0;
    }

    public static synchronized int Open3dPanel(int mode) {
        if (!sDeviceOpen) {
            return -1;
        }
        Log.i("panelControl", "3D panel on, mode " + mode);
        return 0;
    }

    public static synchronized int Close3dPanel(int mode) {
        if (!sDeviceOpen) {
            return -1;
        }
        Log.i("panelControl", "3D panel off, mode " + mode);
        return 0;
    }
}
