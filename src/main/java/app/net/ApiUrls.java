/*
 * Builds fixed HTTP endpoint strings, each a path under the EPG server host that the application
 * singleton reports. Every field is a static final computed once when the class is first used, so
 * StartApplication.getInstance() must already return an instance by then, and a later server
 * change is not picked up.
 */
package app.net;

import com.cts.live.app.StartApplication;

public class ApiUrls {

    public static final String baseUrl = "http://" + StartApplication.getInstance().getEpgServer();

    public static final String categoryUrl = "http://" + StartApplication.getInstance().getEpgServer() + "/cache/live/category";

    public static final String hotMovieUrl = "http://" + StartApplication.getInstance().getEpgServer() + "/hotmovie";

    public static final String movieUrl = "http://" + StartApplication.getInstance().getEpgServer() + "/movie";

    public static final String channelUrl = "http://" + StartApplication.getInstance().getEpgServer() + "/cache/live/channel";
    public static final String epgUrl = "http://" + StartApplication.getInstance().getEpgServer() + "/epg";
    public static final String updateUrl = "http://" + StartApplication.getInstance().getEpgServer() + "/update";
}
