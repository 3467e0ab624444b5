package com.branoro.map.socket;

/**
 * Packets of the SN exchange with an appliance (or its Wi-Fi module). One packet is one line of
 * ASCII text ending in '\n': {@code <device> <command> <sn>}, where device is 'A' (an appliance
 * with Wi-Fi) or 'M' (a Wi-Fi module), as chosen by {@link #init}, and command is 'W' (write the
 * SN), 'R' (read the SN back) or 'B' (restart). The appliance answers each packet with a line of
 * the same form: the command it carried out and the SN it now holds.
 */
public class PacketFactory {

    private static final char DEVICE_APPLIANCE = 'A';
    private static final char DEVICE_MODULE = 'M';
    private static final char WRITE = 'W';
    private static final char READ = 'R';
    private static final char RESTART = 'B';

    private static char device = DEVICE_APPLIANCE;

    /** True: the packets go to a Wi-Fi module; false: to an appliance with its own Wi-Fi. */
    public static void init(boolean module) {
        device = module ? DEVICE_MODULE : DEVICE_APPLIANCE;
    }

    /** An SN that can be written: 22 or 32 letters and digits. */
    public static boolean checkSnValue(String sn) {
        return sn != null && (sn.length() == 22 || sn.length() == 32) && sn.matches("[0-9A-Za-z]+");
    }

    /** Writes the SN (write true) or asks for it back (write false). */
    public static Packet createPacketForTransmit(String sn, boolean write) {
        return new Packet(device, write ? WRITE : READ, sn);
    }

    public static Packet createPacketForRestart(String sn) {
        return new Packet(device, RESTART, sn);
    }

    public static boolean isMessageTypeRestart(Packet packet) {
        return packet != null && packet.command == RESTART;
    }

    /** The packet of a received line; null when the line is not one. */
    public static Packet parse(String line) {
        String[] f = line.trim().split(" ");
        if (f.length < 2 || f[0].length() != 1 || f[1].length() != 1) {
            return null;
        }
        return new Packet(f[0].charAt(0), f[1].charAt(0), f.length > 2 ? f[2] : "");
    }

    public static class Packet {
        private final char device;
        private final char command;
        private final String snCode;

        Packet(char device, char command, String snCode) {
            this.device = device;
            this.command = command;
            this.snCode = snCode;
        }

        public String getSnCode() {
            return snCode;
        }

        /** The line sent on the wire. */
        public String toLine() {
            return device + " " + command + " " + snCode + "\n";
        }
    }
}
