// Stand-in for the AppLovin SDK's AppLovinSdkConfiguration (com.applovin:applovin-sdk): the (empty) result of SDK start-up.
package com.applovin.sdk;

/** The configuration handed to the init listener; the app only passes it on. */
public class AppLovinSdkConfiguration {
}
