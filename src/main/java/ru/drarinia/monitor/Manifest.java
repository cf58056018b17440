/*
 * Holds custom permission name strings as constants inside a nested permission class, in the shape
 * of the platform's Manifest.permission.
 */
package ru.drarinia.monitor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ru.drarinia.monitor.permission.C2D_MESSAGE";
        public static final String ACCESS_FINE_LOCATION = "com.app.app.permission.ACCESS_FINE_LOCATION";
        public static final String WRITE_EXTERNAL_STORAGE = "com.app.app.permission.WRITE_EXTERNAL_STORAGE";
    }
}
