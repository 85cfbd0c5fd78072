/*
 * Replacement of the utility library's HTTP task (the library is served by no registry; written from the app's
 * callers). It calls a URL off the main thread, with GET or with POST form fields (names[i]=values[i]), parses
 * the JSON body and hands onTaskCompleted(code, json) to the main thread: code is the body's "success" value and
 * json the whole body, on failure too. A network or parse failure gives FAILED and an empty JSONObject.
 * showProgress shows a progress dialog while the call runs.
 */
package com.zenbeto.vardhamanutilitylibrary.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class VUBaseAsyncTask extends AsyncTask<Void, Void, JSONObject> {
    public static final int FAILED = -1;

    private final Context context;
    private final String progressMessage;
    private final boolean showProgress;
    private final String url;
    private final String method;
    private final String[] names;
    private final String[] values;
    private final VUIBaseAsyncTask callback;
    private ProgressDialog progress;
    private int code = FAILED;

    public VUBaseAsyncTask(Context context, String progressMessage, boolean showProgress, String url, String method,
                           VUIBaseAsyncTask callback) {
        this(context, progressMessage, showProgress, url, method, null, null, callback);
    }

    public VUBaseAsyncTask(Context context, String progressMessage, boolean showProgress, String url, String method,
                           String[] names, String[] values, VUIBaseAsyncTask callback) {
        this.context = context;
        this.progressMessage = progressMessage;
        this.showProgress = showProgress;
        this.url = url;
        this.method = method;
        this.names = names;
        this.values = values;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
            progress = ProgressDialog.show(context, null, progressMessage != null ? progressMessage : "Please wait...");
        }
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            if ("POST".equals(method)) {
                StringBuilder form = new StringBuilder();
                for (int i = 0; names != null && i < names.length; i++) {
                    if (i > 0) form.append('&');
                    String value = values[i] == null ? "" : values[i];
                    form.append(URLEncoder.encode(names[i], "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
                }
                byte[] body = form.toString().getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
            if (in != null) in.close();
            JSONObject json = new JSONObject(text.toString("UTF-8"));
            code = json.optInt("success", FAILED);
            return json;
        } catch (Exception e) {
            code = FAILED;
            return new JSONObject();
        }
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        if (progress != null && progress.isShowing()) {
            try {
                progress.dismiss();
            } catch (IllegalArgumentException ignored) {
                // the activity's window is already gone
            }
        }
        callback.onTaskCompleted(code, json);
    }
}
