package com.google.android.gms.common.api;
/* Stand-in for Google Play services (not served): called members only. */
public class Api { }
