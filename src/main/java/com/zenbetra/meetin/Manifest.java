/*
 * Exposes the app's custom permission name as a string constant.
 */
package com.zenbetra.meetin;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.zenbetra.meetin.permission.JPUSH_MESSAGE";
    }
}
