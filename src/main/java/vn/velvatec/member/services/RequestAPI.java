/*
 * Fetches a URL with a plain HTTP GET on an AsyncTask background thread and hands the body, or
 * null on any failure, to a listener on the UI thread. Callers construct it with a listener, then
 * execute it with the URL as the first argument.
 */
package vn.velvatec.member.services;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class RequestAPI extends AsyncTask<String, Void, String> {
    private String TAG = RequestAPI.class.getSimpleName();
    public RequestAPIListener listener;
    /**
     * Creation time in epoch milliseconds, set only by the listener constructor. The no-argument
     * constructor leaves this 0 and listener null, so listener must be assigned before the task
     * finishes.
     */
    public double startTime;

    public RequestAPI() {

    }

    public RequestAPI(RequestAPIListener listener) {
        this.listener = listener;
        startTime = new Date().getTime();
    }

    @Override
    protected String doInBackground(String... strings) {
        // Only the first argument is used; any others are ignored.
        String url = strings[0];

        StringBuilder result = new StringBuilder();

        HttpURLConnection urlConnection = null;
        InputStream in = null;
        int code;
        try {
            URL myUrl = new URL(url);
            urlConnection = (HttpURLConnection) myUrl.openConnection();
            urlConnection.setRequestMethod("GET");

            // Ten seconds each for connecting and for reading.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);

            urlConnection.connect();

            code = urlConnection.getResponseCode();
            // Any status other than 200, including other 2xx codes, goes to the catch and yields
            // null.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("Invalid response from server: " + code + " " + urlConnection.getResponseMessage());
            }
            in = urlConnection.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            String line;
            while((line = reader.readLine()) !=null){
                // Lines are joined without separators, so a body of "a\nb" comes back as "ab".
                result.append(line);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, closing the stream and releasing the connection.
            try {
                if (in != null)
                    in.close();
            } catch (IOException ignored) {
            }
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return result.toString();
    }

    @Override
    protected void onPostExecute(String data) {
        // Runs on the UI thread; data is null when the request failed.
        listener.onCompleted(data);
    }

    public interface RequestAPIListener {
        void onCompleted(String data);
    }
}
