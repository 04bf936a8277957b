// Stand-in for the HMS Ads SDK's Reward: no registry here serves the SDK, and the project's code
// calls none of its members.
package com.huawei.hms.ads.reward;

/**
 * Empty here, unlike the SDK's Reward, which carries a name and amount.
 */
public class Reward {
}
