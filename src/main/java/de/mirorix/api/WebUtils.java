package de.mirorix.api;

import android.text.TextUtils;

import de.mirorix.application.Setting;
import de.mirorix.utils.AssetUtils;
import de.mirorix.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Calls of the app's web API, whose base address is a setting (Setting.web()).
 */
public final class WebUtils {

    /** The most ids one request asks for. */
    private static final int IDS_PER_REQUEST = 50;
    private static final int TIMEOUT_MILLIS = 15000;

    private WebUtils() {
    }

    /**
     * @return The ids as comma separated batches, one per request, or null if there are none.
     */
    public static String[] requestifyIdCollection(List<String> ids) {
        if (ids == null || ids.isEmpty()) return null;
        int count = (ids.size() + IDS_PER_REQUEST - 1) / IDS_PER_REQUEST;
        String[] result = new String[count];
        for (int i = 0; i < count; i++) {
            int end = Math.min(ids.size(), (i + 1) * IDS_PER_REQUEST);
            result[i] = TextUtils.join(",", ids.subList(i * IDS_PER_REQUEST, end));
        }
        return result;
    }

    /**
     * Sends a request to the web API. Must not run on the main thread.
     *
     * @param method The HTTP method.
     * @param path The path below the API's base address, e.g. "tours/12".
     * @param jsonBody The JSON body to send, or null.
     * @return The answer's body, or null if the call failed or was refused.
     */
    public static String request(String method, String path, String jsonBody) {
        try {
            URL url = new URL(Setting.web().apiBaseUrl() + "/" + path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (jsonBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(jsonBody.getBytes("UTF-8"));
                }
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                Log.e(WebUtils.class, method + " " + path + " refused: " + status);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return AssetUtils.readText(in);
            }
        } catch (IOException e) {
            Log.e(WebUtils.class, method + " " + path + " failed: " + e);
            return null;
        }
    }
}
