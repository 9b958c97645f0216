// Stand-in for Facebook Audience Network: the error that a failed load reports.
package com.facebook.ads;

public class AdError {
    /**
     * No code or message, unlike Facebook's.
     */
    public static final AdError NO_FILL = new AdError();
}
