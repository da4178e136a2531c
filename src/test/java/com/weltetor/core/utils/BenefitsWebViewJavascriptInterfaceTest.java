/*
 * Drives the benefits page's JavaScript bridge as the page would, with a fresh Activity and a
 * recording WebViewInterface for each test. hostCalls collects, in order, what the bridge asked of
 * the host. The tests idle the main looper before reading it, since those calls and the permission
 * dialog only show up once the looper runs. Calls that answer the page are checked with HostTest's
 * await on their callback ids. Calls that open partner pages are checked through the log tags
 * their stubs write.
 */
package com.weltetor.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;

import com.weltetor.HostTest;
import com.weltetor.sdk.common.bean.SDKConfig;
import com.weltetor.sdk.common.interfaces.WebViewInterface;
import com.weltetor.sdk.common.utils.SdkSPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class BenefitsWebViewJavascriptInterfaceTest extends HostTest {

    /**
     * Host calls in the order they happened; the cancel listener from onRequestPermission adds
     * "cancel".
     */
    private final List<String> hostCalls = new ArrayList<>();
    private Activity activity;
    private BenefitsWebViewJavascriptInterface bridge;

    @Before
    public void openPage() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bridge = new BenefitsWebViewJavascriptInterface(activity, new WebViewInterface() {
            public DialogInterface.OnClickListener onRequestPermission() { return (dialog, which) -> hostCalls.add("cancel"); }
            public void onScanQRCode() { hostCalls.add("scan"); }
            public String onOpenImage() { return "image.png"; }
            public String onOpenCamera() { return "camera.png"; }
            public void onSwitchView(String url) { hostCalls.add("switch " + url); }
        });
    }

    /**
     * Grants or denies the fine and coarse location permissions together.
     */
    private void grantLocation(boolean granted) {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (granted) shadowOf(activity.getApplication()).grantPermissions(permissions);
        else shadowOf(activity.getApplication()).denyPermissions(permissions);
    }

    @Test
    public void readCalls() throws Exception {
        signIn();
        assertEquals(SdkSPUtils.getSdkAppToken(), bridge.getToken());
        assertEquals("app1", bridge.getAppId());
        assertEquals("116", bridge.getSdkCoreVersion());
        assertEquals(SDKConfig.getInstance().sdkApiVersion, bridge.getSdkVersion());
    }

    @Test
    public void showAdReportsThePointsAndAnswersThePage() throws Exception {
        signIn();
        // Only the five-argument form names a callback id, so the shorter overloads report without
        // an answer and only "reward" is awaited. The points in that answer are the back end's
        // running total for the user, not the last ad's value.
        bridge.showAd("1000");
        bridge.showAd("1000", "2");
        bridge.showAd("1000", "3", "r");
        bridge.showAd("1000", "4", "r", "x");
        bridge.showAd("1000", "5", "r", "x", "reward");
        Object[] answer = await("reward");
        assertEquals(200, answer[1]);
        assertEquals(13, new JSONObject((String) answer[3]).getJSONObject("result").getInt("points"));
    }

    @Test
    public void adTypesAsTheBackEndReceivesThem() throws Exception {
        signIn();
        // Each ad type code is paired with the ad_type string its report must carry; 5000 gives an
        // empty one.
        String[][] cases = {{"1500", "incentive"}, {"2000", "incentive"}, {"3000", "banner"}, {"4000", "native"}, {"5000", ""}};
        for (String[] c : cases) {
            bridge.showAd(c[0], "1", "", "", "ad" + c[0]);
            await("ad" + c[0]);
            // The last POST the back end received is taken as this ad's report, which holds
            // because each ad is awaited before the next. The POST is also the assertion message,
            // so a failure shows the body.
            String last = backend.received.get(backend.received.size() - 1);
            assertTrue(last, last.contains("\"ad_type\":\"" + c[1] + "\""));
        }
    }

    @Test
    public void locationAndItsPermission() throws Exception {
        init();
        grantLocation(false);
        // 0 means denied and 1 means granted.
        assertEquals(0, bridge.checkLocationPermission());
        // The dialog exists only after the looper is idled. Its negative button must run the
        // listener the host returned from onRequestPermission.
        bridge.requestLocationPermission("Location", "For nearby offers");
        shadowOf(activity.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(List.of("cancel"), hostCalls);

        grantLocation(true);
        assertEquals(1, bridge.checkLocationPermission());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.2);
        location.setLongitude(121.5);
        // The seeded GPS fix is what getLocation reports under "gps" in the data of its
        // "getLocation" answer.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        bridge.getLocation();
        JSONObject data = (JSONObject) await("getLocation")[3];
        assertEquals(31.2, data.getJSONObject("gps").getDouble("latitude"), 0.001);
    }

    @Test
    public void getUserInfoHandsTheStoredUserToTheHost() throws Exception {
        String userId = signIn();
        // The answer comes on the fixed id "updateUserInfo" as a JSON string of the stored user,
        // with sdk_uid set to the id that sign-in produced.
        bridge.getUserInfo();
        JSONObject user = new JSONObject((String) await("updateUserInfo")[3]);
        assertEquals("Ann", user.getString("nickname"));
        assertEquals(userId, user.getString("sdk_uid"));
    }

    @Test
    public void hostActionsReachTheWebViewInterface() {
        bridge.callScanQRCode();
        // Their host calls are seen only after the looper is idled. openImage and openCamera
        // return the host's value directly.
        bridge.switchView("https://page/next");
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(List.of("scan", "switch https://page/next"), hostCalls);
        assertEquals("image.png", bridge.openImage());
        assertEquals("camera.png", bridge.openCamera());
    }

    @Test
    public void partnerListsFetchTheConfigFirstThenOpenWithTheUserId() throws Exception {
        init();
        waitFor(() -> SDKConfig.getInstance().getUpdateCore() != null);
        // With updateCore cleared, opening the lists before sign-in makes the bridge fetch the
        // config again, which the wait below detects.
        SDKConfig.getInstance().setUpdateCore(null);
        bridge.openGameList();
        bridge.openMissionList();
        waitFor(() -> SDKConfig.getInstance().getUpdateCore() != null);

        String userId = signIn();
        // The log is cleared so that get(0) is the line from these calls, and that line must carry
        // the signed-in user id.
        ShadowLog.clear();
        bridge.openGameList();
        bridge.openMissionList();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("XWADPage").get(0).msg.contains("user=" + userId));
        assertTrue(ShadowLog.getLogsForTag("XSWManager").get(0).msg.contains("user=" + userId));
    }
}
