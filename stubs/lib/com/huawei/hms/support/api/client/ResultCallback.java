// Stands in for Huawei HMS 2.x's ResultCallback (push service, not served): receives a
// PendingResult's result.
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
