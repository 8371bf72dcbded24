/*
 * Stand-in for the ad SDK's OnInitializationCompleteListener (an ad service, not rebuilt here).
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
