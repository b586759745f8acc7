// Stand-in for Google Mobile Ads' InitializationStatus: there is no ad network here.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
