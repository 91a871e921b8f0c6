// Stands in for Huawei HMS 2.x's HuaweiApiClient (push service, not served): connects only on a
// Huawei/Honor device (Build.MANUFACTURER); elsewhere it reports ConnectionResult.SERVICE_MISSING.
// Callbacks arrive on the main thread.
package com.huawei.hms.api;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * connect ignores its Activity and posts the attempt to the main looper, so onConnected or
 * onConnectionFailed comes only after connect returns, and a disconnect in between cancels it
 * because the posted task checks connecting first; nothing is bound, unlike HMS, which connects to
 * its HMS Core service.
 */
public class HuaweiApiClient {

    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<>();
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return this;
        }

        public HuaweiApiClient build() {
            return new HuaweiApiClient(context, apis, callbacks, failedListener);
        }
    }

    private final Context context;
    private final List<Api> apis;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    private HuaweiApiClient(Context context, List<Api> apis, ConnectionCallbacks callbacks,
                            OnConnectionFailedListener failedListener) {
        this.context = context;
        this.apis = apis;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    /** True on a Huawei or Honor device, the only ones that carry HMS. */
    private static boolean isHmsDevice() {
        String m = Build.MANUFACTURER;
        return m != null && (m.equalsIgnoreCase("huawei") || m.equalsIgnoreCase("honor"));
    }

    public Context getContext() {
        return context;
    }

    public boolean hasApi(Api api) {
        return apis.contains(api);
    }

    public void connect(Activity activity) {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                if (isHmsDevice()) {
                    connected = true;
                    if (callbacks != null) {
                        callbacks.onConnected();
                    }
                } else if (failedListener != null) {
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isConnected() {
        return connected;
    }
}
