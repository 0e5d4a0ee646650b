// Stand-in for the update servers on 127.0.0.1: the app store's update check, download URL and
// China host lookup, the APK files, and the earbuds' firmware version list. It answers from its
// own tables in the XML the app parses; the system properties the app reads point at it.
package com.samsung.accessory.triathlonmgr;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateServer {
    /** The newest version code offered for each package. */
    public final Map<String, Integer> appVersions = new ConcurrentHashMap<String, Integer>();
    /** The APK file and the signature the server announces for it, by package. */
    public final Map<String, byte[]> apks = new ConcurrentHashMap<String, byte[]>();
    public final Map<String, String> signatures = new ConcurrentHashMap<String, String>();
    /** The latest firmware version by model name. */
    public final Map<String, String> firmware = new ConcurrentHashMap<String, String>();
    /** While set, every request gets a server error. */
    public volatile boolean failing;
    private final ServerSocket socket;
    private final String base;

    public UpdateServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        base = "http://127.0.0.1:" + socket.getLocalPort();
        System.setProperty("triathlon.update_check_url", base + "/stub/stubUpdateCheck.as");
        System.setProperty("triathlon.download_url_url", base + "/stub/stubDownload.as");
        System.setProperty("triathlon.china_url", base + "/getCNVasURL.as");
        System.setProperty("triathlon.firmware_url", base + "/common/support/firmware/downloadUrlList.do?");
        System.setProperty("triathlon.firmware_test_url", base + "/common/support/firmware/downloadUrlList.do?");
        Thread thread = new Thread(this::serve, "UpdateServer");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                String request = in.readLine();
                for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                    // headers are not needed
                }
                // Any method is answered alike, from the path and query alone, and one request is
                // served per connection, which the Connection: close header announces.
                byte[] body = request == null || failing ? null : answer(Uri.parse(base + request.split(" ")[1]));
                OutputStream out = client.getOutputStream();
                String status = body != null ? "200 OK" : failing ? "503 Service Unavailable" : "404 Not Found";
                byte[] payload = body != null ? body : new byte[0];
                out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + payload.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(payload);
                out.flush();
            } catch (IOException e) {
                // the client went away; serve the next one
            }
        }
    }

    private byte[] answer(Uri uri) {
        String path = uri.getPath();
        String appId = uri.getQueryParameter("appId");
        Integer offered = appId != null ? appVersions.get(appId) : null;
        String xml;
        if ("/stub/stubUpdateCheck.as".equals(path)) {
            String code = offered == null ? "0"
                    : offered > Integer.parseInt(uri.getQueryParameter("versionCode")) ? "2" : "1";
            xml = "<result><appId>" + appId + "</appId><resultCode>" + code + "</resultCode>"
                    + (offered != null ? "<versionCode>" + offered + "</versionCode>" : "") + "</result>";
        } else if ("/stub/stubDownload.as".equals(path)) {
            boolean available = offered != null && apks.containsKey(appId);
            xml = "<result><appId>" + appId + "</appId><resultCode>" + (available ? "1" : "0") + "</resultCode>"
                    + (available ? "<downloadURI>" + base + "/apk/" + appId + ".apk</downloadURI><signature>"
                    + signatures.get(appId) + "</signature>" : "") + "</result>";
        } else if (path.startsWith("/apk/") && path.endsWith(".apk")) {
            return apks.get(path.substring(5, path.length() - 4));
        } else if ("/getCNVasURL.as".equals(path)) {
            xml = "<result><serverURL>" + Uri.parse(base).getEncodedAuthority() + "</serverURL></result>";
        } else if ("/common/support/firmware/downloadUrlList.do".equals(path)) {
            String version = firmware.get(String.valueOf(uri.getQueryParameter("prd_mdl_name")));
            if (version == null) {
                return null;
            }
            // The DownloadURL names a /firmware/ path that answer() has no case for, so fetching
            // it gets 404 here, unlike a server that hands out the file it names.
            xml = "<versioninfo><model>" + uri.getQueryParameter("prd_mdl_name") + "</model><FWVersion>" + version
                    + "</FWVersion><DownloadURL>" + base + "/firmware/" + version + ".bin</DownloadURL></versioninfo>";
        } else {
            return null;
        }
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
    }
}
