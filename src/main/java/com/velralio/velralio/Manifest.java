/*
 * Exposes this package's C2D_MESSAGE permission name as a constant string for code referencing it.
 */
package com.velralio.velralio;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.velralio.velralio.permission.C2D_MESSAGE";
    }
}
