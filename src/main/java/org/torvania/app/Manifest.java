/*
 * Holds the app's cloud-to-device message permission name as a constant.
 */
package org.torvania.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "org.torvania.app.permission.C2D_MESSAGE";
    }
}
