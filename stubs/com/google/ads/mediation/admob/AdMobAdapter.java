// Stand-in for Google Mobile Ads, which does not resolve here; ad services are not rebuilt (see README).
package com.google.ads.mediation.admob;

/** Names the network whose extras ask for non-personalized ads. */
public final class AdMobAdapter {
}
