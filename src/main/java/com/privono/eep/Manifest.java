/*
 * Holds the MIPUSH_RECEIVE permission name string as a compile-time constant.
 */
package com.privono.eep;

public final class Manifest {

    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.privono.app.wxxg.permission.MIPUSH_RECEIVE";
    }
}
