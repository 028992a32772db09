package com.google.android.gms.common.api;
/* Stand-in for Google Play services (not served): called members only. */
public class Scope {
    /**
     * The URI is ignored here; Play services' Scope keeps it.
     */
    public Scope(String uri) { }
}
