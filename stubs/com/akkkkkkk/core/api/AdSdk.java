/*
 * Stand-in for the TopOn ad SDK's start, which is not to be had here: init succeeds when the app
 * id and the app key are given.
 */
package com.akkkkkkk.core.api;

public class AdSdk {

    public static boolean init(String appId, String appKey) {
        return appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty();
    }
}
