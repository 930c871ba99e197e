/*
 * Finds the box's hardware address through java.net.NetworkInterface and formats it as lowercase
 * colon-separated hex. It asks for eth0 first, then tries any other non-loopback interface.
 * getDeviceId strips the colons from that same result, so when there is no address both return the
 * empty string together. getDeviceModel just reports Build.MODEL.
 */
package app.common;

import android.os.Build;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Identity of this box: the wired MAC address, the device id made from it, and the model.
 */
public class DeviceInfo {

    /**
     * The MAC of eth0, else of the first non-loopback interface that has one, as
     * "aa:bb:cc:dd:ee:ff"; "" when there is none.
     */
    public static String getMacAddress() {
        try {
            NetworkInterface eth0 = NetworkInterface.getByName("eth0");
            if (eth0 != null && hasMac(eth0)) {
                return formatMac(eth0.getHardwareAddress());
            }
            // Interfaces are tried in the order the system lists them, so without a usable eth0
            // the result can be any adapter's address.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isLoopback() && hasMac(nif)) {
                    return formatMac(nif.getHardwareAddress());
                }
            }
        } catch (SocketException e) {
            // A SocketException ends the whole search at once, even if a later interface had an
            // address, and the method falls through to "".
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The id activation sends for this box: the MAC without colons, "" when there is no MAC.
     */
    public static String getDeviceId() {
        // For example, "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
        return getMacAddress().replace(":", "");
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    private static boolean hasMac(NetworkInterface nif) throws SocketException {
        byte[] mac = nif.getHardwareAddress();
        return mac != null && mac.length > 0;
    }

    private static String formatMac(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            // Masking with 0xff turns the signed byte into 0..255, so byte -1 prints as "ff" and
            // not as a sign-extended value.
            sb.append(String.format("%02x", mac[i] & 0xff));
        }
        return sb.toString();
    }
}
