package com.branoro.map.socket;

/**
 * Told on the caller's looper when {@link ConnectManger#open} has connected to the appliance.
 */
public interface onConnectionLinstener {
    void onConnected();
}
