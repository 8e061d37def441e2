// Stand-in for Google Mobile Ads' AdMob adapter (see com.google.android.gms.ads.MobileAds): it only
// names the network whose extras an ad request carries.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
