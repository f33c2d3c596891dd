package com.brirovex.mob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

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

    /**
     * Shows a failed call's error as a toast, and hides the progress view when one is given. A
     * task's doInBackground calls this from its worker thread, so both are handed to the main
     * thread.
     */
    public static void showErrorOnMainThread(final Context context, final Exception error,
                                             final ProgressBarHelper progressBarHelper) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (progressBarHelper != null) {
                    progressBarHelper.showProgress(false);
                }
                Toast.makeText(context, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
