/* Stand-in for Google Play services' exception type. */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
