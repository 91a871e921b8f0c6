// Stands in for Qiniu's upload Configuration (Qiniu's region and DNS servers must not be called):
// holds the zone and the upload host, taken from the system property qiniu.upload.host
// (default http://127.0.0.1:8090, the stand-in storage server).
package com.qiniu.android.storage;

import com.qiniu.android.common.AutoZone;
import com.qiniu.android.common.Zone;

public final class Configuration {
    public static final String UPLOAD_HOST_PROPERTY = "qiniu.upload.host";

    public final Zone zone;
    public final String upHost;

    private Configuration(Builder builder) {
        zone = builder.zone;
        upHost = System.getProperty(UPLOAD_HOST_PROPERTY, "http://127.0.0.1:8090");
    }

    public static class Builder {
        private Zone zone = AutoZone.autoZone;

        public Builder zone(Zone zone) {
            this.zone = zone;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
