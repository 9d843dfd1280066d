/*
 * Stand-in for the Google Mobile Ads SDK's RewardItem (see MobileAds): the reward of a watched video.
 */
package com.google.android.gms.ads.reward;

public class RewardItem {
}
