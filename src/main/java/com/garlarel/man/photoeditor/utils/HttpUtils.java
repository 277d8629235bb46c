/*
 * Static helpers around one shared HttpURLConnection. openPostConnection replaces the field,
 * readLines reads whatever the field holds, and closeConnection disconnects it. The calls must run
 * in that order, one request at a time, because a second opener overwrites the connection a first
 * caller may still be reading.
 */
package com.garlarel.man.photoeditor.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * The one connection the loaders share: opened by the caller or by openPostConnection, read with
 * readLines, then closed.
 */
public class HttpUtils {
    public static HttpURLConnection connection;

    /**
     * Posts the map as an url-encoded form. The connection is kept even when the post fails, so
     * that readLines reports the failure and closeConnection releases it.
     */
    public static void openPostConnection(String url, Map<String, String> params) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Keys and values are encoded separately, so a value "a b&c" is sent as a+b%26c. An
            // empty map sends an empty body.
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
    }

    public static String[] readLines() throws IOException {
        ArrayList<String> lines = new ArrayList<>();
        // getInputStream throws an IOException when the server answers with an error status, so a
        // failed request reaches the caller as an exception and not as lines.
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
        } finally {
            reader.close();
        }
        // readLine strips the line terminators; an empty response gives an empty array.
        return lines.toArray(new String[0]);
    }

    public static void closeConnection() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
