/*
 * Declares the calls VideoPlayer makes on the middleware; each call takes the mode, so one
 * controller serves VOD and live alike.
 */
package com.branenor.moudle;

/**
 * The download middleware as VideoPlayer drives it. Mode 1 is VOD (port 9998), mode 2 is live
 * (port 9997); a negative status means failure.
 */
public interface DownloadController {
    void init(int mode, int port);

    /**
     * @return a positive status while the download runs, negative when the mode's service is not
     * started
     */
    int startDownload(int mode, String code);

    /**
     * debug is an int passed straight to the middleware; the return follows the same sign rule as
     * the other statuses.
     */
    int startService(int mode, int port, int debug);

    void stopDownload(int mode, String code);
}
