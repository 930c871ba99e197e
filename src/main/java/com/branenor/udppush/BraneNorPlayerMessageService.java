/*
 * A client binds, gets the service through LocalBinder.getService, and calls listen with a port.
 * The service then owns a loopback DatagramSocket and a thread that turns each datagram into a
 * broadcast limited to this app. onDestroy closes the socket, which makes the blocked receive
 * throw and so ends the thread.
 */
package com.branenor.udppush;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Bound service that receives the download middleware's message codes as UDP datagrams on a
 * local port and broadcasts each datagram's text to this app as
 * "com.branenor.ukingmodule.udpmessage" with extra "udp_message", until it is destroyed.
 */
public class BraneNorPlayerMessageService extends Service {

    private static final String TAG = "BraneNorPlayerMessage";

    public static final String ACTION_UDP_MESSAGE = "com.branenor.ukingmodule.udpmessage";
    public static final String EXTRA_UDP_MESSAGE = "udp_message";

    private final IBinder binder = new LocalBinder();
    private DatagramSocket socket;

    public class LocalBinder extends Binder {
        public BraneNorPlayerMessageService getService() {
            return BraneNorPlayerMessageService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Opens the port on 127.0.0.1 and broadcasts every datagram received there from a background
     * thread. onDestroy closes the socket, which ends the thread.
     */
    public void listen(int port) {
        final DatagramSocket udpSocket;
        try {
            udpSocket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            Log.e(TAG, "cannot listen on udp port " + port, e);
            return;
        }
        // Stored only after the bind succeeds, so onDestroy finds null when listen failed or was
        // never called.
        socket = udpSocket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One buffer serves every packet; bytes of a datagram beyond 1024 are discarded.
                byte[] buffer = new byte[1024];
                while (true) {
                    // A fresh packet on each pass resets the length to the full buffer, which each
                    // receive shrinks to the size of the datagram it got.
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        udpSocket.receive(packet);
                    } catch (IOException e) {
                        // Closed by onDestroy.
                        break;
                    }
                    // Only the received length is decoded, using the platform default charset, so
                    // leftover bytes from an earlier, longer datagram are not included.
                    String message = new String(packet.getData(), packet.getOffset(), packet.getLength());
                    Intent intent = new Intent(ACTION_UDP_MESSAGE);
                    intent.putExtra(EXTRA_UDP_MESSAGE, message);
                    // VideoPlayer registers its receiver not exported, so the broadcast names this app.
                    intent.setPackage(getPackageName());
                    // Each datagram becomes one broadcast, sent in the order the datagrams arrive.
                    sendBroadcast(intent);
                }
            }
        }, "udp-message-" + port).start();
    }

    @Override
    public void onDestroy() {
        // Null when listen never succeeded; closing the socket makes receive throw, which breaks
        // the loop.
        if (socket != null) {
            socket.close();
        }
        super.onDestroy();
    }
}
