/*
 * Reports the device's cached positions to the host in one callback. It never starts location
 * updates, so a provider with no cached fix reports null.
 */
package com.weltetor.sdk.common.utils;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.weltetor.sdk.common.enums.SdkCoreEnum;
import com.weltetor.sdk.common.http.utils.SdkLog;

import org.json.JSONObject;

/**
 * 定位工具
 */
public class GPSUtils {

    private final Context context;

    public GPSUtils(Context context) {
        this.context = context;
    }

    /**
     * 读取GPS和网络的最后位置，回调宿主"getLocation"
     */
    public void getBothLocations() {
        // Both fine and coarse permission must be granted; if either is missing, the host gets no
        // callback at all, only a log line.
        if (!PermissionUtils.checkPermissions(context, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
            SdkLog.error("无定位权限");
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            JSONObject data = new JSONObject();
            // Each entry is an object with latitude and longitude, or JSON null when that provider
            // has no cached fix, e.g. {"gps":null,"network":{...}}.
            data.put("gps", toJson(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)));
            data.put("network", toJson(manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)));
            ReflectionUtils.invokeSdkCallbackSuccess("getLocation", SdkCoreEnum.SDK_SUCCESS, data);
        } catch (Exception e) {
            SdkLog.error(e);
        }
    }

    private static Object toJson(Location location) throws Exception {
        if (location == null) return JSONObject.NULL;
        return new JSONObject().put("latitude", location.getLatitude()).put("longitude", location.getLongitude());
    }
}
