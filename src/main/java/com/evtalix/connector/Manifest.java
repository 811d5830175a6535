/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.evtalix.connector;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.gamedreamer.gugz.permission.C2D_MESSAGE";
    }
}
