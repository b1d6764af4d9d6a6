/*
 * Decides whether banner and interstitial ads may show on the current device and whether an eCPM
 * is under a region-based cap, and keeps a short rolling history of eCPMs in the SDK's shared
 * preferences. The show checks compare ChannelManager.getDeviceType against newline-separated
 * exclusion lists. The history is stored per key as one "#"-joined string that AddUserRecentEcpm
 * appends to and GetAverageEcpm reads back.
 */
package com.jallerio.sdk;

import android.text.TextUtils;

import com.jallerio.channel.ChannelManager;

import java.util.Arrays;

public class WhitedotAdsSDKHelper {
    private static final String TAG = "WhitedotAdsSDKHelper";
    private static final String regularExpression = "#";
    /**
     * Cap on how many values AddUserRecentEcpm keeps per key.
     */
    private static final int RECENT_ECPM_COUNT = 10;

    private static boolean IsContainsDeviceType(String deviceTypesString) {
        if (deviceTypesString == null)
            return false;
        boolean is_contains_device_type = false;
        // Matching is exact and case-sensitive; each list's trailing newline adds no empty entry
        // because String.split drops trailing empty strings.
        String[] deviceTypes = deviceTypesString.split("\n");
        String deviceType = ChannelManager.getDeviceType();
        for (int i = 0; i < deviceTypes.length; i++) {
            if (deviceType.equals(deviceTypes[i])) {
                is_contains_device_type = true;
                break;
            }
        }
        return is_contains_device_type;
    }

    //region Banner
    public static boolean IsShowBN() {
        String deviceTypesString = "CPH1803\n" +
                "Infinix X6511\n" +
                "Infinix X6511B\n" +
                "Infinix X6511E\n" +
                "Infinix X6512\n" +
                "Infinix X6516\n" +
                "itel A551L\n" +
                "LS1542QWN\n" +
                "moto e(7)\n" +
                "moto g(6) play\n" +
                "RMX1941\n" +
                "RMX2185\n" +
                "RMX2189\n" +
                "RMX3063\n" +
                "TECNO KG5j\n" +
                "vivo 1904\n" +
                "vivo 2015\n" +
                "ZTE Blade L210\n";
        // Banners show on any device not in the list, so an unknown device type yields true.
        return !IsContainsDeviceType(deviceTypesString);
    }
    //endregion

    //region Interstitial
    public static boolean IsShowIN() {
        String deviceTypesString = "Infinix X6511E\n" +
                "Infinix X6512\n" +
                "itel A551L\n" +
                "LS1542QWN\n" +
                "RMX2189\n" +
                "vivo 1904\n" +
                "vivo 2015\n" +
                "ZTE Blade L210\n";
        // Interstitials use their own shorter list, so a device can be blocked for banners yet
        // allowed for interstitials.
        return !IsContainsDeviceType(deviceTypesString);
    }
    //endregion

    /**
     * KR、US、JP、TW、AU地区的eCPM需要低于1000
     * 其他地区的eCPM需要低于200
     */
    public static boolean IsValidEcpm(float eCPM) {
        String locationString = ChannelManager.getIpLocation();
        String[] location = new String[]{
                "KR",
                "US",
                "JP",
                "TW",
                "AU"};
        boolean is_valid = false;
        for (int i = 0; i < location.length; i++) {
            // A location not among these five codes, null included, falls to the lower cap.
            if (location[i].equals(locationString)) {
                is_valid = true;
                break;
            }
        }
        if (is_valid) {
            // The negation makes the cap exclusive and lets a NaN eCPM count as valid, since NaN
            // >= 1000 is false; for example 999.9 passes and 1000 does not.
            is_valid = !(eCPM >= 1000);
        } else {
            is_valid = !(eCPM >= 200);
        }
        return is_valid;
    }

    /**
     * Keeps the last RECENT_ECPM_COUNT eCPMs under key in the SDK preferences, joined with "#".
     */
    public static void AddUserRecentEcpm(String key, String ecpm) {
        String saved = WhitedotAdsSDK.getInstance().sharedPref.getString(key, "");
        // "#" has no special meaning as a regex, so split cuts at each literal "#". Example: with
        // ten kept values "1#...#10" and a new "11", the array has 11 entries and is trimmed to
        // the last ten, "2" through "11".
        String[] ecpms = (saved.isEmpty() ? ecpm : saved + regularExpression + ecpm).split(regularExpression);
        if (ecpms.length > RECENT_ECPM_COUNT) {
            ecpms = Arrays.copyOfRange(ecpms, ecpms.length - RECENT_ECPM_COUNT, ecpms.length);
        }
        WhitedotAdsSDK.getInstance().prefEditor.putString(key, TextUtils.join(regularExpression, ecpms));
        // commit writes to storage synchronously on the calling thread.
        WhitedotAdsSDK.getInstance().prefEditor.commit();
    }

    /**
     * The average of the kept eCPMs, 0 when none is kept.
     */
    public static float GetAverageEcpm(String key) {
        String saved = WhitedotAdsSDK.getInstance().sharedPref.getString(key, "");
        if (saved.isEmpty()) {
            return 0;
        }
        String[] ecpms = saved.split(regularExpression);
        float sum = 0;
        for (String ecpm : ecpms) {
            // Every entry must parse as a float, otherwise NumberFormatException leaves the
            // method.
            sum += Float.parseFloat(ecpm);
        }
        // Example: "100#200#300" gives 600 / 3 = 200.
        return sum / ecpms.length;
    }
}
