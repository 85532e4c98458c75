/*
 * Defines one permission name as a string constant, inside a nested permission class.
 */
package com.rennotor.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.naijamelody.app.permission.C2D_MESSAGE";
    }
}
