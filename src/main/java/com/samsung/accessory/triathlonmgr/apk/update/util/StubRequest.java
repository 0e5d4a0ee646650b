/*
 * Runs one HTTP GET to the update server off the main thread and reads the XML reply into a
 * StubData. Then, on the main thread, it makes one StubListener call chosen by type and StubUtil's
 * result predicates. The setters must be called before run, because doInBackground and
 * onPostExecute read those fields. An AsyncTask executes only once, so each request needs a new
 * instance.
 */
package com.samsung.accessory.triathlonmgr.apk.update.util;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One request to the app update server (update check or download URL). The reply's XML is read
 * into StubData, and the StubListener call that StubUtil's predicates select is made on the main
 * thread. In China the server's host comes from StubUtil.getChinaURL, looked up here too.
 */
public class StubRequest extends AsyncTask<String, Void, StubData> {
    private static final String TAG = "StubRequest";

    /**
     * StubUtil.TYPE_UPDATE_CHECK or TYPE_GET_DOWNLOAD_URL; any other value gets no callback.
     */
    private int type;
    private String url;
    private StubListener listener;
    private boolean isChina;

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setListener(StubListener listener) {
        this.listener = listener;
    }

    public void setIsChina(boolean isChina) {
        this.isChina = isChina;
    }

    /**
     * Uses the thread pool executor, so requests run in parallel instead of queuing on AsyncTask's
     * serial default executor.
     */
    public void run() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    @Override
    protected StubData doInBackground(String... params) {
        String requestUrl = params[0];
        // Only the authority (host and any port) is replaced; scheme, path and query stay. An
        // empty China host leaves the URL unchanged.
        if (isChina) {
            String chinaHost = StubUtil.getChinaURL();
            if (!TextUtils.isEmpty(chinaHost)) {
                requestUrl = Uri.parse(requestUrl).buildUpon().encodedAuthority(chinaHost).build().toString();
            }
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            conn.setInstanceFollowRedirects(true);
            // Redirects are followed first, so the status checked is the final one. Any non-200
            // status goes to the catch and yields null.
            if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
                throw new IOException("status code " + conn.getResponseCode() + " != 200");
            }
            StringBuilder response = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            // Lines are joined without separators, which is enough for XML whose text values each
            // fit on one line.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
            return parse(response.toString());
        } catch (Exception e) {
            Log.e(TAG, "request failed: " + e);
            // Null tells onPostExecute the request failed, whatever the cause.
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static StubData parse(String xml) throws Exception {
        StubData data = new StubData();
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        // Tags match case-insensitively at any depth. A tag seen twice keeps its last value, and
        // an absent tag leaves its field null.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if (tag.equalsIgnoreCase("resultCode")) {
                data.setResultCode(parser.nextText());
            } else if (tag.equalsIgnoreCase("downloadURI")) {
                data.setDownloadURI(parser.nextText());
            } else if (tag.equalsIgnoreCase("signature")) {
                data.setSignature(parser.nextText());
            }
        }
        return data;
    }

    @Override
    protected void onPostExecute(StubData data) {
        if (listener == null) {
            return;
        }
        // Failure is decided before data is replaced, so listeners always get a non-null StubData,
        // which is empty after a network or parse failure.
        boolean failed = data == null || StubUtil.isError(data);
        if (data == null) {
            data = new StubData();
        }
        // Order matters: failure first, then no matching application, then update not necessary;
        // anything left counts as an update available.
        if (type == StubUtil.TYPE_UPDATE_CHECK) {
            if (failed) {
                listener.onUpdateCheckFail(data);
            } else if (StubUtil.isNoMatchingApplication(data)) {
                listener.onNoMatchingApplication(data);
            } else if (StubUtil.isUpdateNotNecessary(data)) {
                listener.onUpdateNotNecessary(data);
            } else {
                listener.onUpdateAvailable(data);
            }
        } else if (type == StubUtil.TYPE_GET_DOWNLOAD_URL) {
            // A download URL is reported only when the reply is not an error and
            // isDownloadAvailable agrees.
            if (!failed && StubUtil.isDownloadAvailable(data)) {
                listener.onGetDownloadUrlSuccess(data);
            } else {
                listener.onGetDownloadUrlFail(data);
            }
        }
    }
}
