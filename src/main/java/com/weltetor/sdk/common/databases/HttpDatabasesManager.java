/*
 * Keeps POST requests that got no answer in a SQLite table and replays them later. BaseApi calls
 * save on an IOException. retryPendingRequests resends rows oldest first and removes each one that
 * gets any answer. init must run before save or retry, since both use the helper it creates.
 */
package com.weltetor.sdk.common.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltetor.sdk.common.http.api.BaseApi;
import com.weltetor.sdk.common.http.utils.SdkLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 保存无应答的请求，待重试
 */
public class HttpDatabasesManager {

    private static HttpDatabasesManager instance = null;

    private SQLiteOpenHelper helper;

    private HttpDatabasesManager() {
    }

    public static HttpDatabasesManager getInstance() {
        if (instance == null) {
            synchronized (HttpDatabasesManager.class) {
                if (instance == null) {
                    instance = new HttpDatabasesManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // The database opens lazily on getWritableDatabase, so the table is created on first use;
        // version 1 has no upgrade steps.
        helper = new SQLiteOpenHelper(context, "weltetor_http.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE pending_request (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, body TEXT, headers TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * 保存一个无应答的请求
     */
    public void save(String url, String body, Map<String, String> headers) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("body", body);
        // Headers are stored as one JSON object string and rebuilt key by key on retry.
        values.put("headers", new JSONObject(headers).toString());
        helper.getWritableDatabase().insert("pending_request", null, values);
    }

    /**
     * 重发所有保存的请求，有应答的删除
     */
    public void retryPendingRequests() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Ordering by the autoincrement id replays requests in the order they were saved.
        try (Cursor cursor = db.query("pending_request", new String[]{"id", "url", "body", "headers"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                try {
                    Map<String, String> headers = new HashMap<>();
                    JSONObject json = new JSONObject(cursor.getString(3));
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        headers.put(key, json.getString(key));
                    }
                    // Any HTTP status counts as answered, error codes included: resend returns the
                    // status unchecked and the row is then deleted.
                    BaseApi.resend(cursor.getString(1), cursor.getString(2), headers);
                    db.delete("pending_request", "id = ?", new String[]{cursor.getString(0)});
                } catch (IOException e) {
                    SdkLog.error("重试失败", cursor.getString(1), e.toString());
                } catch (Exception e) {
                    SdkLog.error(e);
                }
            }
        }
    }
}
