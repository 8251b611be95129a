package com.google.ads;

/**
 * Stand-in for the ad library's ad request (the ad service is not rebuilt): an empty request that
 * AdView.loadAd accepts.
 */
public class AdRequest {
}
