/*
 * Downloads the URL given as the first parameter into a file named by the second parameter on
 * external storage, working on the AsyncTask background thread and reporting through a listener.
 * The background step checks connectivity, requires HTTP 200 and mounted external storage, then
 * copies the body in 4096-byte chunks while publishing percentage progress. It returns the URL on
 * success, or calls onError and returns null on failure; onPostExecute calls onCompleted only for
 * a non-null result. The context and listener come from the two-argument constructor, since the
 * no-argument one leaves both null.
 */
package vn.velvatec.member.services;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import vn.velvatec.core.Utils;
import vn.velvatec.member.R;

public class RequestDownloadAPI extends AsyncTask<String, Void, String> {
    private String TAG = "RequestDownloadAPI";
    private Context context;
    public RequestDownloadAPIListener listener;
    /**
     * Creation time in epoch milliseconds, set only by the two-argument constructor and held as a
     * double.
     */
    public double startTime = 0L;

    public RequestDownloadAPI() {
    }

    public RequestDownloadAPI(Context context, RequestDownloadAPIListener listener) {
        this.context = context;
        this.listener = listener;
        startTime = new Date().getTime();
    }

    @Override

    protected String doInBackground(String... params) {
        // Without a connection the localized error is reported and null is returned at once, so no
        // connection or file is opened.
        if (!Utils.hasInternetConnection(context)) {
            listener.onError(context.getString(R.string.error_no_internet_connection));
            return null;
        }
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            // params[0] is the source URL and params[1] the target file name; a shorter array
            // throws inside the try and reaches the listener through onError.
            URL url = new URL(params[0]);
            String filename = params[1];
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200, including other 2xx codes, goes to the catch block
                // and reaches the listener as the server_error text.
                throw new Exception(context.getString(R.string.server_error));
            }


            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();

            //check if external storage is available
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                throw new Exception(context.getString(R.string.external_storage_is_not_available));
            }

            // Above API level Q the file goes into the app-specific Downloads folder; on Q and
            // below it is written at the root of shared external storage.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                output = new FileOutputStream(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + filename);
            } else {
                output = new FileOutputStream(Environment.getExternalStorageDirectory() + File.separator + filename);
            }
            // total is a long so total * 100 cannot overflow for large files; for example, 2048
            // bytes read of 8192 gives 25.
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // stop when the task is cancelled
                if (isCancelled()) {
                    input.close();
                    break;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    listener.onProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
            return params[0];
        } catch (Exception e) {
            // Every failure in the try block, including the thrown status and storage exceptions,
            // ends here: its message goes to onError and the method falls through to return null.
            e.printStackTrace();
            listener.onError(e.getMessage());
        } finally {
            // Each close has its own try, so a failure closing the input still lets the output
            // close and the connection disconnect.
            try {
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            try {
                if (output != null)
                    output.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // A failed download returns null and has already reported onError.
        if (result != null) listener.onCompleted(result);
    }

    /**
     * onProgress and onError are called on the background thread, onCompleted on the main thread
     * from onPostExecute.
     */
    public interface RequestDownloadAPIListener {
        void onCompleted(String result);

        void onProgress(int progress);

        void onError(String message);
    }
}
