package com.quasavel.Girlstaptap;

/** Permissions required to receive GCM messages */
public final class Manifest {
    public static final class permission {
        /**
         * The permission name uses the moemoegirlscbt prefix, not this class's package.
         */
        public static final String C2D_MESSAGE = "com.quasavel.moemoegirlscbt.permission.C2D_MESSAGE";
    }
}
