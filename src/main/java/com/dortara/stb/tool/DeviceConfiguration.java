/*
 * Reads the box's hardware MAC address, trying network interfaces before WifiManager.
 */
package com.dortara.stb.tool;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;

/**
 * The box's identity: the MAC address it is bound by.
 */
public class DeviceConfiguration {
    private static final String TAG = "DeviceConfiguration";

    /**
     * The Ethernet MAC (eth0), else the Wi-Fi one (wlan0, then WifiManager's), as aa:bb:cc:dd:ee:ff.
     */
    public String getRealMac(Context context) {
        // eth0 is tried first, so a wired box reports the same address whatever Wi-Fi does. An
        // interface that is missing, throws, or has no 6-byte address passes to the next one.
        for (String name : new String[]{"eth0", "wlan0"}) {
            try {
                NetworkInterface ni = NetworkInterface.getByName(name);
                byte[] address = ni == null ? null : ni.getHardwareAddress();
                if (address != null && address.length == 6) {
                    StringBuilder mac = new StringBuilder();
                    for (byte b : address) {
                        // %02x on a byte prints its low 8 bits, so -1 gives ff with no sign. A
                        // colon goes before every byte except the first.
                        mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02x", b));
                    }
                    return mac.toString();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, name + ": " + e.getMessage());
            }
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi == null ? "" : wifi.getConnectionInfo().getMacAddress();
    }
}
