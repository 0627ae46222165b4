/*
 * Stand-in for the ad network: it has nothing to show. A load answers on the main looper with no
 * ad, and no interstitial is ever ready. Only a test's own call (deliverVideo, offerInterstitial)
 * makes it deliver a rewarded video or an interstitial.
 */
package com.melnedor.retro_pleiades_arcade_game;

import android.os.Handler;
import android.os.Looper;

class Ads {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean interstitialReady;
    private boolean interstitialShown;

    /** Asks the network for a rewarded video; the answer comes later, with nothing to show. */
    void loadAd() {
        loaded = false;
        handler.post(() -> loaded = true);
    }

    /** Starts the rewarded video that the player asked for. */
    void startAd() {
        GameState.adReady = false;
        GameState.videoWatched = false;
        GameState.rewardState = 0;
        loadAd();
    }

    boolean isAdLoaded() {
        return loaded;
    }

    void closeAd() {
        GameState.adClosed = true;
    }

    boolean isInterstitialReady() {
        return interstitialReady;
    }

    void showInterstitial() {
        interstitialReady = false;
        interstitialShown = true;
        GameState.adReady = true;
        GameState.adDone = false;
    }

    /** True once a shown interstitial has opened. */
    boolean isInterstitialDone() {
        return interstitialShown;
    }

    /** A test's call: the network fills the request and the player watches the video to its reward. */
    void deliverVideo() {
        loaded = true;
        GameState.adReady = true;
        GameState.videoWatched = true;
        GameState.rewardState = 1;
        GameState.adDone = true;
    }

    /** A test's call: the network has an interstitial ready. */
    void offerInterstitial() {
        interstitialReady = true;
    }
}
