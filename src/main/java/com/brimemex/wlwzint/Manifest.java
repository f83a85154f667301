/*
 * Holds the app-specific C2D_MESSAGE permission name as one constant string.
 */
package com.brimemex.wlwzint;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.brimemex.wlwzint.permission.C2D_MESSAGE";
    }
}
