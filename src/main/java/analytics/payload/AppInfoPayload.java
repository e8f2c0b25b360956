package analytics.payload;

import android.content.Context;

import app.stats.DeviceInfo;
import app.stats.util.StatsConfig.EventType;
import analytics.device.DeviceUtils;

import org.json.JSONException;

/**
 * Model of app info.
 */
public class AppInfoPayload extends JsonPayload {
    /**
     * In this case, app info can be saved to json directly.
     *
     * @param type
     *            the event type.
     * @param context
     *            used to read the wifi info.
     */
    public AppInfoPayload(EventType type, Context context) {
        // The base constructor writes type, did, model and sdkVersion first, so these keys are
        // added beside them.
        super(type);
        try {
            putValue(DeviceInfo.appId, "appid");
            putValue(DeviceInfo.market, "market");
            putValue(DeviceInfo.appVersionCode, "appVersion");
            putValue(DeviceInfo.appVersionName, "appVerName");
            // On API 23 and above the value under "wifi" is the WLAN MAC address rather than the
            // BSSID.
            putValue(DeviceUtils.getWifiBssid(context), "wifi");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
