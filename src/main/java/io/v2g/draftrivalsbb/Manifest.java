/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package io.v2g.draftrivalsbb;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "io.v2g.draftrivalsbb.permission.C2D_MESSAGE";
    }
}
