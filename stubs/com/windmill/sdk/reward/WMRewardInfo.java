// Stand-in for the WindMill ad SDK (com.windmill.sdk.reward.WMRewardInfo): handed to onVideoRewarded; carries nothing here.
package com.windmill.sdk.reward;

public class WMRewardInfo {
}
