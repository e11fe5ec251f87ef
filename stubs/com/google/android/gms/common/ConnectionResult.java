package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' connection result (Play services are not served here): it
 * tells a listener only that the connection failed.
 */
public class ConnectionResult {
}
