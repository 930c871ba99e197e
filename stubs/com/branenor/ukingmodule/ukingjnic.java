package com.branenor.ukingmodule;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the vendor's native download middleware (a JNI library that runs a local service
 * per mode, 1 VOD and 2 live, and downloads media codes for the player to read from
 * http://127.0.0.1:port/code). This replacement keeps the plain state only: which modes have
 * their service started on which port, and which codes are being downloaded in which mode.
 * The player stand-in asks it whether its url is served.
 */
public class ukingjnic {

    /**
     * Messages from the middleware to the app.
     */
    public interface MessageListener {
        void onMessage(int msgType, String msgContent);
    }

    private static final ukingjnic instance = new ukingjnic();

    /** mode -> port its service answers on */
    private final Map<Integer, Integer> ports = new HashMap<Integer, Integer>();
    /** modes whose service is started */
    private final Set<Integer> services = new HashSet<Integer>();
    /** media code -> mode it is downloaded in */
    private final Map<String, Integer> downloads = new HashMap<String, Integer>();
    private MessageListener listener;

    public static ukingjnic c() {
        return instance;
    }

    public synchronized void setMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the port of a mode's service. The service itself starts with startService.
     */
    public synchronized void init(int mode, int port) {
        ports.put(mode, port);
    }

    /**
     * Starts the mode's service on the port. The debug flag (1: verbose native log) has no effect
     * here.
     *
     * @return 0
     */
    public synchronized int startService(int mode, int port, int debug) {
        ports.put(mode, port);
        services.add(mode);
        return 0;
    }

    /**
     * @return 1 when the code is downloading, -1 when the mode's service is not started
     */
    public synchronized int startDownload(int mode, String code) {
        if (!services.contains(mode)) {
            return -1;
        }
        downloads.put(code, mode);
        return 1;
    }

    public synchronized void stopDownload(int mode, String code) {
        Integer downloadMode = downloads.get(code);
        if (downloadMode != null && downloadMode == mode) {
            downloads.remove(code);
        }
    }

    /**
     * Whether the service on this port has the code downloading, that is whether
     * http://127.0.0.1:port/code is served.
     */
    public synchronized boolean isDownloading(int port, String code) {
        Integer mode = downloads.get(code);
        return mode != null && services.contains(mode) && ports.get(mode) == port;
    }

    /**
     * Ends the mode's service and its downloads.
     */
    public synchronized void b(int mode) {
        services.remove(mode);
        Iterator<Map.Entry<String, Integer>> it = downloads.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == mode) {
                it.remove();
            }
        }
    }
}
