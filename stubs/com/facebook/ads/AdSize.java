// Stand-in for Facebook Audience Network: the banner size the app asks for.
package com.facebook.ads;

public enum AdSize {
    /**
     * Only one size; Facebook offers more.
     */
    BANNER_HEIGHT_50
}
