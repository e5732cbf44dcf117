/*
 * A blocking check that fetches a fixed intranet URL and reports whether the response body
 * contains "success". getURLResponse does the GET, joins the body lines, and returns an empty
 * string when an IOException happens before any line is read. The caller's thread waits for up to
 * two 15-second timeouts, and Android rejects network calls on the main thread, so callers must
 * run this on a background thread.
 */
package com.alibaba.meeting.detail.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MeetingNetUtils {

    private static final String INTERNAL_NETWORK_ADRESS = "https://intranet.example/checkpreload.htm";

    /**
     * Returns false whenever the page can't be reached, because the response is then empty. For
     * example, a body of "status: success" gives true.
     */
    public static boolean syncCheckIsInAlibaba() {
        boolean isInAlibaba = false;

        String checkResponse = getURLResponse(INTERNAL_NETWORK_ADRESS);
        if (!TextUtils.isEmpty(checkResponse) && checkResponse.contains("success")) {
            isInAlibaba = true;
        }

        return isInAlibaba;
    }


    private static String getURLResponse(String url) {

        // Stays "" if the connection or the first read fails, which syncCheckIsInAlibaba treats as
        // false.
        String result = "";
        URL urlOut = null;
        HttpURLConnection connection = null;
        InputStream instream = null;

        try {
            urlOut = new URL(url);
            connection = (HttpURLConnection) urlOut.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            // The connect step and each read are bounded, at 15 seconds each.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            instream = connection.getInputStream();
            // read result
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);

            String o;
            while ((o = buffreader.readLine()) != null) {
                // Each line is followed by "\n", including the last, so the text "a" and "b" on
                // two lines yields "a\nb\n".
                result += o + "\n";
            }

        } catch (IOException e) {
            // Lines read before the failure stay in result and are still returned.
            e.printStackTrace();
        } finally {
            // Closing the underlying stream also ends the reader wrapped around it; the finally
            // block runs on both the success and the failure path.
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

}
