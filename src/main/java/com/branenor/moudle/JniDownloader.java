/*
 * Forwards every DownloadController call unchanged to ukingjnic.c(), adding no checks or state of
 * its own. The constructor sets the message listener there, so each new JniDownloader sets it
 * again.
 */
package com.branenor.moudle;

import com.branenor.ukingmodule.ukingjnic;

/**
 * DownloadController over the native download middleware ukingjnic. The middleware's messages go
 * to the listener given here.
 */
public class JniDownloader implements DownloadController {

    public JniDownloader(ukingjnic.MessageListener listener) {
        ukingjnic.c().setMessageListener(listener);
    }

    @Override
    public void init(int mode, int port) {
        ukingjnic.c().init(mode, port);
    }

    @Override
    public int startDownload(int mode, String code) {
        // The status comes back exactly as the middleware returns it, negative on failure as
        // DownloadController defines.
        return ukingjnic.c().startDownload(mode, code);
    }

    @Override
    public int startService(int mode, int port, int debug) {
        return ukingjnic.c().startService(mode, port, debug);
    }

    @Override
    public void stopDownload(int mode, String code) {
        ukingjnic.c().stopDownload(mode, code);
    }
}
