// Stand-in for the AppLovin MAX SDK's MaxReward (com.applovin:applovin-sdk): only a parameter type here.
package com.applovin.mediation;

/** The reward of a rewarded ad (the app only receives it). */
public interface MaxReward {
}
