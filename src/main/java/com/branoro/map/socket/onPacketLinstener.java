package com.branoro.map.socket;

/**
 * Told on the caller's looper when a packet went out to the appliance and when one came back.
 */
public interface onPacketLinstener {
    void onSend(PacketFactory.Packet packet);

    void onRecevie(PacketFactory.Packet packet);
}
