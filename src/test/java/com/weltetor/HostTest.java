/*
 * A base for Robolectric tests that plays the SDK's host. Before each test it starts a BackEnd,
 * points BaseApi at it, gives SDKConfig the test application and clears recorded callbacks; after
 * each test it stops the BackEnd. The helpers poll the calls list while idling the main looper, so
 * results from both the worker thread and the main thread are seen.
 */
package com.weltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weltetor.core.sdk.Sdk;
import com.weltetor.sdk.common.bean.SDKConfig;
import com.weltetor.sdk.common.http.api.BaseApi;
import com.weltetor.sdk.common.utils.SdkSPUtils;
import com.weltetor.stub.backend.BackEnd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part in the tests: the stand-in back end, the Application, and the callback method that
 * the SDK reaches through ReflectionUtils.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

    /**
     * Synchronized because the SDK calls onCallback from its worker thread while the test thread
     * scans and removes entries.
     */
    protected static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());
    protected BackEnd backend;

    /**
     * Public static with the (String, int, String, Object) signature that ReflectionUtils looks
     * up.
     */
    public static void onCallback(String callbackId, int code, String message, Object data) {
        calls.add(new Object[]{callbackId, code, message, data});
    }

    @Before
    public void startHost() throws Exception {
        backend = new BackEnd().start();
        BaseApi.setBaseUrl(backend.baseUrl());
        SDKConfig.getInstance().setApplication(RuntimeEnvironment.getApplication());
        SDKConfig.getInstance().setUpdateCore(null);
        calls.clear();
    }

    @After
    public void stopHost() throws Exception {
        backend.stop();
    }

    protected static JSONObject callback(String id) throws Exception {
        return new JSONObject().put("callback_id", id).put("class_name", HostTest.class.getName()).put("method_name", "onCallback");
    }

    /** Waits for the host callback with this id, running the main looper meanwhile: {id, code, message, data}. */
    protected static Object[] await(String id) throws Exception {
        // At most 100 rounds of 100 ms, about ten seconds, before failing.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Iterating a synchronized list needs its lock. Removing the match lets a later await
            // with the same id find a newer callback.
            synchronized (calls) {
                for (Object[] call : calls) {
                    if (Objects.equals(call[0], id)) {
                        calls.remove(call);
                        return call;
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no callback " + id);
    }

    protected static void waitFor(BooleanSupplier condition) throws Exception {
        // The same ten-second bound as await; the final assert checks the condition one last time.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static void init() throws Exception {
        Sdk.getInstance().init(new JSONObject().put("sdk_appid", "app1").put("oaid", "oaid1"), callback("init"));
        // 1000 is SDK_INIT_SUCCESS.
        assertEquals(1000, await("init")[1]);
    }

    /** init, a code challenge, the host's user info, then setAuthCode; returns the sdk user id. */
    protected static String signIn() throws Exception {
        init();
        Sdk.getInstance().getCodeChallenge(new JSONObject(), callback("challenge"));
        await("challenge");
        // The user record holds only third_user_id and nickname, so the other fields read back as
        // empty strings.
        SdkSPUtils.setSdkAppUserInfo("{\"third_user_id\":\"u1\",\"nickname\":\"Ann\"}");
        Sdk.getInstance().setAuthCode("code1", callback("auth"));
        Object[] answer = await("auth");
        // 2000 is SDK_AUTH_SUCCESS.
        assertEquals(2000, answer[1]);
        // The auth callback's data is an Object[], and its first element is taken as the sdk user
        // id.
        return (String) ((Object[]) answer[3])[0];
    }
}
