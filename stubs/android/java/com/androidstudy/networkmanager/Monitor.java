/*
 * Part of a small working replacement of the Tovuti network monitor library
 * (com.androidstudy.networkmanager), which no registry serves: the listener Tovuti reports to.
 */
package com.androidstudy.networkmanager;

public final class Monitor {

    private Monitor() {
    }

    public interface ConnectivityListener {
        void onConnectivityChanged(int connectionType, boolean isConnected, boolean isFast);
    }
}
