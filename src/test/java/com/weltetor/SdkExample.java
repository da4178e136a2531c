/*
 * Runs the SDK end to end under Robolectric against the in-process BackEnd and prints every
 * answer; it asserts nothing. Every SDK call gets a callback object from callback() that points
 * back at onCallback, which prints the answer and records its id in answered. The single test
 * blocks with waitFor on that set before each step that depends on an earlier one. The order is
 * sign-in first (init, code challenge, stored host user, auth code), then a reported event, then
 * the page bridge, then a WebSocket push, and the back end is stopped last.
 */
package com.weltetor;

import static com.weltetor.HostTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;

import com.weltetor.core.sdk.Sdk;
import com.weltetor.core.utils.BenefitsWebViewJavascriptInterface;
import com.weltetor.sdk.common.bean.SDKConfig;
import com.weltetor.sdk.common.http.api.BaseApi;
import com.weltetor.sdk.common.http.websocket.WelteTorWebSocketClient;
import com.weltetor.sdk.common.interfaces.WebViewInterface;
import com.weltetor.sdk.common.utils.SdkSPUtils;
import com.weltetor.stub.backend.BackEnd;

import java.net.URI;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric plays the host app, against the stand-in back end, and each answer is printed.
 * Run it with: mvn -q test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /**
     * Ids of the callbacks that have answered so far. It is a concurrent set because the test
     * thread polls it through waitFor while answers may be added from other threads.
     */
    static final Set<String> answered = ConcurrentHashMap.newKeySet();

    /**
     * The target named in every callback() object. An array payload is printed element by element,
     * because Object[].toString would show only its type and hash. The id is added after printing,
     * so a waitFor on it never runs ahead of the printed line.
     */
    public static void onCallback(String callbackId, int code, String message, Object data) {
        System.out.println("callback " + callbackId + ": " + code + " " + message + " "
                + (data instanceof Object[] ? Arrays.toString((Object[]) data) : data));
        answered.add(callbackId);
    }

    /**
     * Builds the callback object given to the SDK: the id to report back, plus this class and
     * method name. Those must match onCallback as it is declared, or answers reach nothing.
     */
    static JSONObject callback(String id) throws Exception {
        return new JSONObject().put("callback_id", id).put("class_name", SdkExample.class.getName()).put("method_name", "onCallback");
    }

    @Test
    public void run() throws Exception {
        // The back end is started first because its random port gives the base URL, and BaseApi
        // must point at that URL before any SDK request. The application is set on SDKConfig
        // before Sdk is used.
        BackEnd backend = new BackEnd().start();
        BaseApi.setBaseUrl(backend.baseUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKConfig.getInstance().setApplication(activity.getApplication());
        Sdk sdk = Sdk.getInstance();

        sdk.init(new JSONObject().put("sdk_appid", "demo-app").put("oaid", "demo-oaid"), callback("init"));
        // The config that init asks for arrives in the background, and updateCore turning non-null
        // is the sign that it has landed.
        waitFor(() -> SDKConfig.getInstance().getUpdateCore() != null);
        sdk.getCodeChallenge(new JSONObject(), callback("getCodeChallenge"));
        // A host user must be stored before setAuthCode. With none stored, setAuthCode answers -1,
        // as SdkTest shows.
        SdkSPUtils.setSdkAppUserInfo("{\"third_user_id\":\"host-42\",\"nickname\":\"Lin\",\"phone\":\"13800000000\"}");
        sdk.setAuthCode("demo-auth-code", callback("setAuthCode"));
        waitFor(() -> answered.contains("setAuthCode"));
        // Sign-in has to finish first, because once signed out reportEvent sends nothing, as
        // SdkTest shows.
        sdk.reportEvent(new JSONObject().put("eventType", "video").put("data", new JSONObject().put("seconds", 45)), callback("reportEvent"));
        waitFor(() -> answered.contains("reportEvent"));

        // The host side of the page bridge uses no-op handlers. Only onScanQRCode does anything
        // visible, and callScanQRCode below prints its line.
        BenefitsWebViewJavascriptInterface page = new BenefitsWebViewJavascriptInterface(activity, new WebViewInterface() {
            public DialogInterface.OnClickListener onRequestPermission() { return null; }
            public void onScanQRCode() { System.out.println("host: scan a QR code"); }
            public String onOpenImage() { return null; }
            public String onOpenCamera() { return null; }
            public void onSwitchView(String url) { }
        });
        System.out.println("page getToken: " + page.getToken() + ", getAppId: " + page.getAppId());
        // The last argument is the callback id the answer comes back on, which lets waitFor watch
        // for "showAd".
        page.showAd("1000", "10", "daily bonus", "", "showAd");
        waitFor(() -> answered.contains("showAd"));
        // Grants both location permissions and seeds a last known network fix, so getLocation has
        // a position to return.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        shadowOf(activity.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        page.getLocation();
        System.out.println("page checkLocationPermission: " + page.checkLocationPermission());
        page.getUserInfo();
        page.callScanQRCode();
        page.openGameList();
        page.openMissionList();
        // getUserInfo answers on the fixed id "updateUserInfo", so this one wait covers it. The
        // other page calls show up only through the host or the log.
        waitFor(() -> answered.contains("updateUserInfo"));
        // The partner stubs log the page they would open under these tags. That log is all
        // openGameList and openMissionList leave behind here.
        for (String tag : new String[]{"XWADPage", "XSWManager"}) {
            ShadowLog.getLogsForTag(tag).forEach(log -> System.out.println(tag + ": " + log.msg));
        }

        // Anything POSTed to /push is broadcast to the sockets that are open at that moment, so
        // the client must be open before the push or the message is lost. The client passes a
        // "task" message on to the callback id "task".
        WelteTorWebSocketClient socket = new WelteTorWebSocketClient(new URI(backend.webSocketUrl()));
        waitFor(socket::isOpen);
        BaseApi.sendPostRequest("/push", "{\"type\":\"task\",\"data\":{\"task_id\":1,\"title\":\"watch a video\"}}", null);
        waitFor(() -> answered.contains("task"));
        socket.close();
        backend.stop();
    }
}
