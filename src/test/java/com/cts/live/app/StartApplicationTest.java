/*
 * Parses a login reply's comma-separated EPG server list, then selects from it. The first
 * non-blank entry wins, and an empty string results when none is left. One application instance is
 * reused, so each parse must replace the previous list rather than add to it.
 */
package com.cts.live.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The EPGSVR value of a login reply picks the current EPG server. */
@RunWith(RobolectricTestRunner.class)
public class StartApplicationTest {

    /** One entry; several (blanks dropped): the first; none: "". */
    @Test
    public void epgServerFromTheLoginReply() {
        StartApplication app = StartApplication.getInstance();
        app.parseEpgServers("127.0.0.1:8090");
        app.selectCurrentEpgServer();
        assertEquals("127.0.0.1:8090", app.getEpgServer());

        app.parseEpgServers(" ,10.0.0.2:80, 10.0.0.3:81,");
        app.selectCurrentEpgServer();
        assertEquals("10.0.0.2:80", app.getEpgServer());

        app.parseEpgServers("");
        app.selectCurrentEpgServer();
        assertEquals("", app.getEpgServer());
    }
}
