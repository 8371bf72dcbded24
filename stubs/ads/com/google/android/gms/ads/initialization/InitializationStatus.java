/*
 * Stand-in for the ad SDK's InitializationStatus (an ad service, not rebuilt here): carries nothing.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
