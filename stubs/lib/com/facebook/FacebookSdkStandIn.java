// Stand-in for the Facebook SDK (its sign-in only works through Facebook's service): the identity
// comes from the system property veltania.facebook ("id,email"), and the stand-in server
// (veltania.server) plays Facebook's part: it issues the access token (POST facebook/oauth) and
// answers /me for it (GET facebook/me). With no identity set, a login is cancelled.
package com.facebook;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

final class FacebookSdkStandIn {
    private FacebookSdkStandIn() {
    }

    static String server() {
        return System.getProperty("veltania.server", "https://graph.facebook.com/");
    }

    static JsonObject call(String method, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server() + path).openConnection();
        connection.setRequestMethod(method);
        if ("POST".equals(method)) {
            connection.setDoOutput(true);
            connection.getOutputStream().close();
        }
        if (connection.getResponseCode() != 200) throw new IOException("HTTP " + connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
        } finally {
            connection.disconnect();
        }
    }

    static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
