// Stands in for Qiniu's upload Configuration (Qiniu's region and DNS servers must not be called):
// the zone is ignored; the upload host comes from the system property qiniu.upload.host
// (default http://127.0.0.1:8090, the stand-in storage server).
package com.qiniu.android.storage;

import com.qiniu.android.common.Zone;

public final class Configuration {
    public final String upHost = System.getProperty("qiniu.upload.host", "http://127.0.0.1:8090");

    private Configuration() {
    }

    public static class Builder {
        public Builder zone(Zone zone) {
            return this;
        }

        public Configuration build() {
            return new Configuration();
        }
    }
}
