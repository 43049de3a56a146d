// Plain stand-in for Google Mobile Ads, which is not here: a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
}
