/*
 * Holds the custom JPush message permission name.
 */
package com.jalmeren.funny;

public final class Manifest {

    public static final class permission {

        public static final java.lang.String JPUSH_MESSAGE = "com.jalmeren.funny.permission.JPUSH_MESSAGE";
    }

}
