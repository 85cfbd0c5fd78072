/*
 * Replacement of the utility library's task callback (the library is served by no registry; written from the
 * app's callers). onTaskCompleted runs on the main thread with the body's "success" value and the parsed body.
 */
package com.zenbeto.vardhamanutilitylibrary.asynctasks;

import org.json.JSONObject;

public interface VUIBaseAsyncTask {
    void onTaskCompleted(int taskCode, JSONObject result);
}
