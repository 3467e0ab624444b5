/*
 * Keeps one TCP socket to an appliance. open, send and close post their work to a Handler on this
 * HandlerThread's looper, so they run one at a time in call order. The thread must be started
 * before the first of them, since handler() needs its looper. Each successful open starts a reader
 * thread that parses incoming lines into packets. Every event is reported by posting to the
 * callback looper; failed connects and sends are only logged and no listener hears of them.
 */
package com.branoro.map.socket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.branoro.common.log.FxLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * The TCP connection to an appliance, in {@link PacketFactory}'s format. Opening, sending and
 * closing run on this thread's own looper, reading on a thread of each connection; the listeners
 * are told on the looper given to the constructor.
 */
public class ConnectManger extends HandlerThread {

    /**
     * Packets are plain ASCII lines, and the same charset is used to write and to read.
     */
    private static final Charset ASCII = Charset.forName("US-ASCII");

    private final Handler callback;
    /**
     * Created lazily by handler(), because getLooper() only yields a looper once the thread has
     * started.
     */
    private Handler handler;
    /**
     * Set and cleared on the handler thread, but quit can clear it from its caller's thread
     * through closeSocket, which is why closeSocket is synchronized.
     */
    private Socket socket;
    private onConnectionLinstener connectionLinstener;
    private onPacketLinstener packetLinstener;

    public ConnectManger(Looper callbackLooper) {
        super("ConnectManger");
        callback = new Handler(callbackLooper);
    }

    public void setOnConnectionLinstener(onConnectionLinstener linstener) {
        connectionLinstener = linstener;
    }

    public void setOnPacketLinstener(onPacketLinstener linstener) {
        packetLinstener = linstener;
    }

    /**
     * synchronized so two callers racing on the first call end up sharing one Handler.
     */
    private synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(getLooper());
        }
        return handler;
    }

    /** Connects (closing an earlier connection first); onConnected follows. */
    public void open(final String host, final int port) {
        handler().post(new Runnable() {
            @Override
            public void run() {
                // Any earlier socket is closed first, which also makes its reader thread's
                // readLine throw and end.
                closeSocket();
                try {
                    final Socket s = new Socket();
                    // Connect waits at most 5000 ms; a timeout or refusal lands in the catch and
                    // is only logged.
                    s.connect(new InetSocketAddress(host, port), 5000);
                    // Published only after connect succeeds, so send never sees a socket that is
                    // still connecting.
                    socket = s;
                    // The reader keeps its own reference s, so a later open that replaces the
                    // field does not redirect it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            read(s);
                        }
                    }, "ConnectManger-read").start();
                    callback.post(new Runnable() {
                        @Override
                        public void run() {
                            if (connectionLinstener != null) {
                                connectionLinstener.onConnected();
                            }
                        }
                    });
                } catch (IOException e) {
                    FxLog.e("connect " + host + ":" + port + " failed: " + e.getMessage());
                }
            }
        });
    }

    /** Sends the packet on the open connection; onSend follows once it is written. */
    public void send(final PacketFactory.Packet packet) {
        handler().post(new Runnable() {
            @Override
            public void run() {
                // Read once into a local so that the null test and the write use the same socket.
                Socket s = socket;
                if (s == null) {
                    FxLog.e("send: not connected");
                    return;
                }
                try {
                    OutputStream out = s.getOutputStream();
                    // toLine already ends in '\n', so each write is one complete packet line.
                    out.write(packet.toLine().getBytes(ASCII));
                    out.flush();
                    // onSend is posted only after the flush succeeds; a failed write tells the
                    // listener nothing.
                    callback.post(new Runnable() {
                        @Override
                        public void run() {
                            if (packetLinstener != null) {
                                packetLinstener.onSend(packet);
                            }
                        }
                    });
                } catch (IOException e) {
                    FxLog.e("send failed: " + e.getMessage());
                }
            }
        });
    }

    public void close() {
        handler().post(new Runnable() {
            @Override
            public void run() {
                closeSocket();
            }
        });
    }

    @Override
    public boolean quit() {
        // Closes directly instead of through the handler, because quit stops the looper and a
        // posted close might never run.
        closeSocket();
        return super.quit();
    }

    private synchronized void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            socket = null;
        }
    }

    private void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), ASCII));
            String line;
            // readLine returns null when the peer closes the stream, ending the loop; a local
            // close ends it through the catch instead.
            while ((line = in.readLine()) != null) {
                final PacketFactory.Packet packet = PacketFactory.parse(line);
                // Lines that parse rejects, meaning fewer than two fields or a first or second
                // field longer than one character, are dropped silently.
                if (packet != null) {
                    callback.post(new Runnable() {
                        @Override
                        public void run() {
                            if (packetLinstener != null) {
                                // The listener is read when the runnable runs on the callback
                                // looper, so one set after the packet arrived still receives it.
                                packetLinstener.onRecevie(packet);
                            }
                        }
                    });
                }
            }
        } catch (IOException e) {
            // closed
        }
    }
}
