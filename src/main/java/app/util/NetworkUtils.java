/*
 * Static lookups of the phone's network state for the connection screens. The SSID, Wi-Fi and
 * connectivity checks each ask an Android system service and return a neutral value ("" or false)
 * when the service or its info is missing. getIpAddress walks the network interfaces directly.
 * isWifiAvailable combines the enabled check with the connected check, and both connectivity
 * checks share activeNetwork.
 */
package app.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Wi-Fi and network state. SSIDs come back without quotes, and "" when there is none.
 */
public abstract class NetworkUtils {

    public static String getSsid(Context context) {
        // Looked up through the application context, and a missing WifiManager ends in "" like an
        // unknown SSID.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // Both the platform constant and the literal text are treated as "no SSID", so callers
        // only need to check for "".
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID) || ssid.equals("<unknown ssid>")) {
            return "";
        }
        // Android wraps UTF-8 names in quotes, and only a matching pair is removed: "\"Office\""
        // becomes Office, while a lone quote (length 1) stays as it is.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String getWifiSsid(Context context) {
        return getSsid(context);
    }

    public static String getWifiName(Context context) {
        return getSsid(context);
    }

    public static String getCurrentSsid(Context context) {
        return getSsid(context);
    }

    /** The name this phone gives itself to a card. */
    public static String getSessionName() {
        return Build.MODEL;
    }

    /** The first IPv4 address of an interface that is up and not loopback, or "". */
    public static String getIpAddress() {
        try {
            // Collections.list copies the Enumeration so that it can be looped over. The result
            // depends on the order in which the system lists interfaces.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are skipped, so an interface that has only IPv6 addresses
                    // yields nothing.
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interface to report
        }
        return "";
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi != null && wifi.isWifiEnabled();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only the active network is checked, so Wi-Fi that is joined while another network is
        // active reports false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiAvailable(Context context) {
        // Requires both, so Wi-Fi that is switched on but not joined gives false.
        return isWifiEnabled(context) && isWifiConnected(context);
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough, so network-only location counts as enabled.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, and both callers read that as "not connected".
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
