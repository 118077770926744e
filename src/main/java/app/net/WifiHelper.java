/*
 * Wraps the system WifiManager taken from the given context, exposing its state and starting
 * scans. The connection info is read once in the constructor and not refreshed; the scan result
 * list starts empty and nothing fills it here.
 */
package app.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class WifiHelper {
    // 定义WifiManager对象
    private WifiManager wifiManager;
    private List scanResults = new ArrayList();
    // 定义WifiInfo对象
    private WifiInfo connectionInfo;

    public WifiHelper(Context context) {
        // 得到Wifi管理器
        wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        this.connectionInfo = wifiManager.getConnectionInfo();
    }

    public int getWifiState() {
        return wifiManager.getWifiState();
    }

    // 开始扫描。
    public void startScan() {
        wifiManager.startScan();
    }
}
