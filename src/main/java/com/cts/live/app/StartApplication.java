/*
 * Holds process-wide state for the app. onCreate records the single instance and opens the
 * "config" preferences with one shared editor, and the other methods keep the auth token, a copy
 * of the portal address list and the EPG servers from a login reply. getInstance and both static
 * preference fields stay null until onCreate has run. parseEpgServers fills the list, and
 * selectCurrentEpgServer has to follow it, because getEpgServer returns only what the last
 * selection stored.
 */
package com.cts.live.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: holds the config preferences, the auth token, the portal addresses
 * resolved at start-up and the EPG servers of the last login.
 */
public class StartApplication extends Application {
    private static StartApplication instance;

    public static SharedPreferences configPreferences;
    public static SharedPreferences.Editor configEditor;

    private String authToken = "";
    private List<String> serverList = new ArrayList<>();
    private List<String> epgServers = new ArrayList<>();
    private String epgServer = "";

    public static StartApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        configPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        // One editor is shared by all callers, so changes made through it reach the file only when
        // some caller commits or applies.
        configEditor = configPreferences.edit();
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Keeps a copy of the portal addresses, as the caller clears and refills its own list.
     */
    public void setServerList(List<String> servers) {
        serverList = new ArrayList<>(servers);
    }

    /**
     * Takes the EPGSVR value of a login reply, "host:port" entries separated by commas, and keeps
     * the non-empty entries in their order.
     */
    public void parseEpgServers(String value) {
        // Clearing first means a new reply replaces the previous servers rather than adding to
        // them.
        epgServers.clear();
        for (String entry : value.split(",")) {
            entry = entry.trim();
            if (entry.length() > 0) {
                epgServers.add(entry);
            }
        }
    }

    /**
     * Makes the first parsed EPG server the current one, or none when the list is empty.
     */
    public void selectCurrentEpgServer() {
        // With an empty list the current server becomes "", not null.
        epgServer = epgServers.isEmpty() ? "" : epgServers.get(0);
    }

    /**
     * The current EPG server as "host:port".
     */
    public String getEpgServer() {
        return epgServer;
    }
}
