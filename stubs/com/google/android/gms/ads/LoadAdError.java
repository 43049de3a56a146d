// Plain stand-in for Google Mobile Ads, which is not here: the error of a load that found no ad.
package com.google.android.gms.ads;

public class LoadAdError {
}
