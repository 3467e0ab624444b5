/*
 * Stand-in for an appliance (or its Wi-Fi module) on its own access point, which the SN screens
 * (WifiapActivity, StampWifiapActivity) write the SN to over TCP. It can't be had here.
 */
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Listens on 127.0.0.1 and speaks the line format of the app's PacketFactory: each packet one
 * ASCII line "device command sn" (device A or M, command W write, R read, B restart). It keeps
 * the SN written last and answers every packet with a line of the same form: the device, the
 * command carried out and the SN it now holds.
 */
public class ApplianceStandIn {

    public static final int DEFAULT_PORT = 6444;

    private ServerSocket server;
    private volatile String sn = "";

    /** Starts listening; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    new Thread(() -> serve(client), "appliance-client").start();
                }
            } catch (IOException e) {
                // stopped
            }
        }, "appliance");
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    /** The SN the appliance holds. */
    public String sn() {
        return sn;
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.US_ASCII));
            OutputStream out = c.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.trim().split(" ");
                if (f.length < 2) {
                    continue;
                }
                if (f[1].equals("W") && f.length > 2) {
                    sn = f[2];
                }
                System.out.println("appliance: " + line + " (holds " + sn + ")");
                out.write((f[0] + " " + f[1] + " " + sn + "\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    /** Arguments: [port], default 6444 as the SN screens. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        System.out.println("Appliance stand-in on 127.0.0.1:" + new ApplianceStandIn().start(port));
        Thread.currentThread().join();
    }
}
