/*
 * Stand-in for Google Play services' result codes (Play services is another program on the
 * device): the two that its availability check gives.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
