/*
 * Fetches an XML document over HTTP or HTTPS on a background thread, copies the text of its
 * FWVersion and DownloadURL elements into a DeviceStubData, and reports to a DeviceStubListener on
 * the main thread. Callers call setUrl and setListener before run(), which hands the stored url to
 * doInBackground as its only parameter. Any exception while connecting, reading or parsing makes
 * doInBackground return null, and onPostExecute turns that null into the failure callback. The
 * listener is called without a null check, so it must be set before run().
 */
package com.samsung.accessory.triathlonmgr.device.update.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DeviceSWVersionRequest extends AsyncTask<String, Void, DeviceStubData> {

    private final static String TAG = "DeviceSWVersionRequest";

    private String url;
    private DeviceStubListener listener;

    /**
     * Replaced with a new object at the start of each doInBackground, so it only ever holds the
     * latest parse.
     */
    DeviceStubData deviceStubData;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setListener(DeviceStubListener listener) {
        this.listener = listener;
    }

    public void run() {
        // The thread pool executor lets this request run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    @Override
    protected DeviceStubData doInBackground(String... params) {
        deviceStubData = new DeviceStubData();
        try {

            String requestUrl = params[0];
            URL url =new URL(requestUrl);


            HttpURLConnection urlCon=null;


            urlCon=(HttpURLConnection)url.openConnection();

            urlCon.setInstanceFollowRedirects(true);

            // The strict hostname check is only installed for https URLs; a plain http connection
            // has no verifier.
            if ("https".equals(url.getProtocol())) {
                HttpsURLConnection sConn = (HttpsURLConnection) urlCon;
                sConn.setHostnameVerifier(new StrictHostnameVerifier());
            }

            //status code 체크해서 200이 아니면 exceptioin
            if (HttpsURLConnection.HTTP_OK!= urlCon.getResponseCode()) {
                // getResponseCode sends the request; any status other than 200 becomes an
                // IOException, which the catch below turns into a null result and the failure
                // callback.
                throw new IOException("status code " + urlCon.getResponseCode() + " != " + HttpsURLConnection.HTTP_OK);
            }

            //response를 buffer에 저장
            StringBuffer response = new StringBuffer();
            // readLine drops line terminators, so the lines are joined with no separator, and
            // element text split across lines comes out concatenated.
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlCon.getInputStream()));
            try {
                String temp;
                while( (temp = reader.readLine()) != null){
                    response.append(temp);
                }
            } finally {
                // The nested finally makes disconnect run even when close throws.
                try {
                    reader.close();
                } finally {
                    urlCon.disconnect();
                }
            }

            Log.d(TAG, "response: " + response.toString());

            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();
            parser.setInput(new StringReader(response.toString()));

            int parserEvent = parser.getEventType();
            while (parserEvent != XmlPullParser.END_DOCUMENT) {

                switch(parserEvent) {

                    case XmlPullParser.START_TAG:
                        String tag_name = parser.getName();

                        // Tag names match case-insensitively, and nextText reads up to the
                        // matching end tag. If a tag appears twice, the later value wins. If a tag
                        // is absent, its field stays null but the object is still returned, so the
                        // success callback fires.
                        if(tag_name.equalsIgnoreCase("FWVersion")) {
                            String swVersion = parser.nextText();
                            deviceStubData.setSWVersion(swVersion);
                        } else if(tag_name.equalsIgnoreCase("DownloadURL")) {
                            String downloadURL = parser.nextText();
                            deviceStubData.setDownloadURL(downloadURL);
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        break;
                }

                parserEvent = parser.next();
            }

            return deviceStubData;
        } catch (Exception ex) {
            ex.printStackTrace();

        }

        return null;
    }


    @Override
    protected void onPostExecute(final DeviceStubData deviceData) {

        // A null here means doInBackground caught an exception; any non-null object counts as
        // success, even with empty fields.
        if(deviceData != null) {
            listener.onGetDeviceVersion(deviceData);
        } else {
            listener.onCheckDeviceVersionFailed();
        }

    }

}
