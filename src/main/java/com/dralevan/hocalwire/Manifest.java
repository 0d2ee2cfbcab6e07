package com.dralevan.hocalwire;

/**
 * Permissions that this application needs access to.
 */

@SuppressWarnings({"unused", "WeakerAccess"})
public final class Manifest {

    // Holds the permission name strings as constants so code can refer to them without repeating
    // the literal.
    public static final class permission {

        /**
         * Allows the application to register and receive messages for the current device.
         */

        public static final String C2D_MESSAGE = "com.dralevan.dt.permission.C2D_MESSAGE";
    }
}
