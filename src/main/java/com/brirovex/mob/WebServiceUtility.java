package com.brirovex.mob;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the web service: params[0] is the endpoint's URL and params[1] the form-encoded body.
 */
public class WebServiceUtility {

    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * POSTs params[1] to params[0] and returns the response body; a failed connection or an HTTP
     * error status throws.
     */
    public static String loadWebServiceFromNetwork(String[] params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
        try {
            byte[] body = params[1].getBytes("UTF-8");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                response.write(buffer, 0, read);
            }
            in.close();
            return response.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
