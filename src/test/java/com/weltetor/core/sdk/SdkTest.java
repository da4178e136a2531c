/*
 * Checks the SDK's sign-in, config and request handling against HostTest's back end, one scenario
 * per test. Each test drives Sdk or SDKConfig and waits on a callback answer or on the shared
 * SDKConfig singleton. It then asserts on stored values, on files and databases in the app's
 * storage, or on what the back end recorded in received. A config refresh is detected by clearing
 * updateCore, calling update() and waiting until updateCore is set again.
 */
package com.weltetor.core.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.weltetor.HostTest;
import com.weltetor.sdk.common.bean.SDKConfig;
import com.weltetor.sdk.common.http.api.AdApi;
import com.weltetor.sdk.common.http.api.BaseApi;
import com.weltetor.sdk.common.http.callback.HttpNetworkCallback;
import com.weltetor.sdk.common.http.callback.HttpNetworkError;
import com.weltetor.sdk.common.http.callback.HttpNetworkResponse;
import com.weltetor.sdk.common.http.utils.SdkLog;
import com.weltetor.sdk.common.utils.SdkSPUtils;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class SdkTest extends HostTest {

    /**
     * The singleton, so state such as updateCore and the login flag carries over between the steps
     * of a test.
     */
    private final SDKConfig config = SDKConfig.getInstance();

    /**
     * The path where a downloaded core of the given version is expected. For example, core(117) is
     * the file core_117.jar under INTERNAL_DIR in the app's files dir.
     */
    private File core(int version) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), SDKConfig.INTERNAL_DIR + "/core_" + version + ".jar");
    }

    @Test
    public void initStoresTheAppFetchesTheConfigAndFailsWithoutAppId() throws Exception {
        init();
        assertEquals("app1", SdkSPUtils.getSdkAppId());
        assertEquals("oaid1", SdkSPUtils.getOAID());
        waitFor(() -> config.getUpdateCore() != null);

        // An init without an app id both throws and answers code 1001 through its callback, so
        // both outcomes are checked.
        assertThrows(RuntimeException.class, () -> Sdk.getInstance().init(new JSONObject(), callback("bad")));
        assertEquals(1001, await("bad")[1]);
    }

    @Test
    public void signInWithPkceStoresTheUserAndStartsThePartnerSdks() throws Exception {
        String userId = signIn();
        assertEquals(userId, SdkSPUtils.getSdkUserId());
        assertTrue(config.isLogin());
        assertTrue(SdkSPUtils.getSdkAppUserInfo().toJson().contains(userId));
        // The partner SDKs start in the background after sign-in. Each log line carries the id
        // from the back end's ext_config and is awaited rather than asserted at once.
        for (String started : new String[]{"初始化游戏SDK xw1001", "初始化任务SDK sy2002"}) {
            waitFor(() -> ShadowLog.getLogsForTag(SdkLog.TAG).stream().anyMatch(log -> log.msg.equals(started)));
        }
    }

    @Test
    public void signInFailures() throws Exception {
        signIn();
        // Each entry in received reads "path body", so the JSON starts at the first space. The
        // verifier is rehashed the S256 way (SHA-256, then URL-safe base64 without padding) to
        // rebuild the challenge that this sign-in used.
        String sync = backend.received.stream().filter(r -> r.startsWith("/api/user/sync")).findFirst().get();
        String verifier = new JSONObject(sync.substring(sync.indexOf(' '))).getString("code_verifier");
        String challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        // a challenge serves one sign-in
        Sdk.getInstance().setAuthCode("code2", callback("again"));
        assertEquals(1002, await("again")[1]);

        // A fresh request must give a new challenge, not the one just rebuilt from the used
        // verifier.
        Sdk.getInstance().getCodeChallenge(new JSONObject(), callback("challenge"));
        assertFalse(challenge.equals(await("challenge")[3]));
        // The 400 code and a message naming auth_code match the back end's refusal of an empty
        // code, passed on through the callback.
        Sdk.getInstance().setAuthCode("", callback("empty"));
        Object[] refused = await("empty");
        assertEquals(400, refused[1]);
        assertTrue(((String) refused[2]).contains("auth_code"));

        // With no stored host user, setAuthCode answers -1.
        SdkSPUtils.setSdkAppUserInfo(null);
        Sdk.getInstance().setAuthCode("code3", callback("noUser"));
        assertEquals(-1, await("noUser")[1]);
    }

    @Test
    public void reportEventIsSignedAndAnUnknownTokenLogsOut() throws Exception {
        signIn();
        JSONObject event = new JSONObject().put("eventType", "video").put("data", new JSONObject().put("seconds", 30));
        Sdk.getInstance().reportEvent(event, callback("report"));
        assertEquals(200, await("report")[1]);
        assertTrue(backend.received.stream().anyMatch(r -> r.startsWith("/api/user/watch-duration/report") && r.contains("\"seconds\":30")));

        // The back end never issued this token and answers it with 100003. After that answer the
        // SDK must report that it is signed out.
        BaseApi.addGlobalHeader("Authorization", "Bearer unknown");
        Sdk.getInstance().reportEvent(event, callback("report"));
        await("report");
        assertFalse(config.isLogin());

        // Once signed out, reportEvent must send nothing. The request count is compared after half
        // a second, so only a request arriving within that time would be caught.
        int sent = backend.received.size();
        Sdk.getInstance().reportEvent(event, callback("report"));
        Thread.sleep(500);
        assertEquals(sent, backend.received.size());
    }

    @Test
    public void configChecks() throws Exception {
        assertFalse(config.checkGameSdkInit());
        // With the mission partner removed and the game partner given an empty id, neither check
        // passes.
        backend.extConfig.remove("shanyou");
        backend.extConfig.put("xianwan", new String[]{"", "secret"});
        init();
        waitFor(() -> config.getUpdateCore() != null);
        assertFalse(config.checkMissionSdkInit());
        assertFalse(config.checkGameSdkInit());

        backend.extConfig.put("xianwan", new String[]{"111", "secret"});
        backend.extConfig.put("shanyou", new String[]{"sy1", "secret"});
        config.setUpdateCore(null);
        config.update();
        waitFor(() -> config.getUpdateCore() != null);
        assertFalse(config.checkGameSdkInit());
        assertTrue(config.checkMissionSdkInit());

        config.sdkApiVersion = "1.0.0";
        assertFalse(config.checkVersion());
        config.sdkApiVersion = "1.1.0";
        assertTrue(config.checkVersion());
    }

    @Test
    public void aNewerCoreIsKeptOnlyWithItsMd5() throws Exception {
        init();
        waitFor(() -> config.getUpdateCore() != null);
        // The default offer is version 117 with the MD5 of its bytes, so the kept file holds
        // exactly the back end's core bytes.
        assertEquals("weltetor core", Files.readString(core(117).toPath()));

        // A newer version whose MD5 does not match the bytes is not kept.
        backend.coreVersion = 118;
        backend.coreMd5 = "0123";
        config.setUpdateCore(null);
        config.update();
        waitFor(() -> config.getUpdateCore() != null);
        assertFalse(core(118).exists());

        // An older version is not written even with a correct MD5; a null coreMd5 makes the back
        // end send the real hash.
        backend.coreVersion = 116;
        backend.coreMd5 = null;
        config.setUpdateCore(null);
        config.update();
        waitFor(() -> config.getUpdateCore() != null);
        assertFalse(core(116).exists());
    }

    @Test
    public void aPostWithNoAnswerIsSentByTheNextInit() throws Exception {
        init();
        // Binding port 0 and closing the socket leaves a local port that most likely has nothing
        // listening, so the POST below fails to connect.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        BaseApi.setBaseUrl("http://127.0.0.1:" + port);
        ArrayList<Object> errors = new ArrayList<>();
        AdApi.pushAdData(5, 1000, "kept", new HttpNetworkCallback() {
            public void onSuccess(HttpNetworkResponse response) {}
            public void onError(HttpNetworkError error) { errors.add(error); }
            public void onCancel() {}
        });
        // After the failed POST, the request waits as one row of the pending_request table in
        // weltetor_http.db.
        waitFor(() -> !errors.isEmpty());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("weltetor_http.db").getPath(), null, 0);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "pending_request"));

        // Pointing back at the back end and calling init again resends the stored request,
        // recognised by its "kept" body, and then empties the table.
        BaseApi.setBaseUrl(backend.baseUrl());
        init();
        waitFor(() -> backend.received.stream().anyMatch(r -> r.startsWith("/api/user/report-points") && r.contains("kept")));
        waitFor(() -> DatabaseUtils.queryNumEntries(db, "pending_request") == 0);
        db.close();
    }
}
