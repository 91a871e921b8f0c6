// Stands in for Qiniu's UpCompletionHandler (the SDK calls Qiniu's servers): called on the main
// thread when an upload to the stand-in storage server ends.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
