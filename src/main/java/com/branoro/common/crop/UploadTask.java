/*
 * Runs one POST on a background thread, writing the two text fields and the file's bytes as parts
 * separated by the boundary. The status code and the JSON reply then decide the result.
 * doInBackground returns the server's path or null, and onPostExecute hands only a non-null path
 * to the subclass.
 */
package com.branoro.common.crop;

import android.content.Context;
import android.os.AsyncTask;

import com.branoro.common.log.FxLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a file as multipart/form-data with the parts uid, sessionKey and file. The server
 * answers in its JSON envelope ({"result": true, "content": path}); on success onSuccess gets
 * the stored file's path on the main thread. A failure is logged and onSuccess is not called.
 */
public abstract class UploadTask extends AsyncTask<Void, Void, String> {

    /**
     * Each part starts with "--" plus this, and the body ends with "--", this, then "--".
     */
    private static final String BOUNDARY = "----MapUploadBoundary7d93b";
    private static final String CRLF = "\r\n";

    protected final Context context;
    private final String url;
    private final String uid;
    private final String sessionKey;
    private final String filePath;

    public UploadTask(Context context, String url, String uid, String sessionKey, String filePath) {
        this.context = context;
        this.url = url;
        this.uid = uid;
        this.sessionKey = sessionKey;
        this.filePath = filePath;
    }

    /** Called with the uploaded file's path on the server. */
    public abstract void onSuccess(String path);

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            File file = new File(filePath);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // 15 s to connect and 30 s for each read of the reply.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // Opening the output stream commits the request setup, so the properties above must
            // come first.
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            writeField(out, "uid", uid);
            writeField(out, "sessionKey", sessionKey);
            // The file part carries the local file name and the bytes unchanged.
            out.writeBytes("--" + BOUNDARY + CRLF);
            out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + CRLF);
            out.writeBytes("Content-Type: application/octet-stream" + CRLF + CRLF);
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            // The CRLF ends the file's bytes, then the closing boundary ends the body.
            out.writeBytes(CRLF + "--" + BOUNDARY + "--" + CRLF);
            out.flush();
            out.close();

            // Reading the status sends the finished body and waits for the reply; only 200 counts.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                FxLog.e("upload failed: HTTP " + code);
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream response = connection.getInputStream();
            try {
                copy(response, body);
            } finally {
                response.close();
            }
            // A reply that isn't JSON throws and is logged as a failure in the catch.
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            // A missing or false "result" is a failure, and the server's "message" is logged.
            if (!json.optBoolean("result")) {
                FxLog.e("upload failed: " + json.optString("message"));
                return null;
            }
            // optString gives "" when "content" is missing, and onSuccess is still called with it.
            return json.optString("content");
        } catch (Exception e) {
            FxLog.e("upload failed: " + e.getMessage());
            return null;
        } finally {
            // Disconnect runs on every path, including failures before any byte was sent.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null) {
            onSuccess(path);
        }
    }

    private static void writeField(DataOutputStream out, String name, String value) throws java.io.IOException {
        out.writeBytes("--" + BOUNDARY + CRLF);
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + CRLF + CRLF);
        // Values go out as UTF-8, and a null value is sent as an empty field.
        out.write((value == null ? "" : value).getBytes("UTF-8"));
        out.writeBytes(CRLF);
    }

    /**
     * Copies until read returns -1 and closes neither stream; the callers do.
     */
    private static void copy(InputStream in, java.io.OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
