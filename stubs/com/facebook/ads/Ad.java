// Stand-in for Facebook Audience Network: the ad that a callback names.
package com.facebook.ads;

/**
 * No methods here, unlike Facebook's Ad.
 */
public interface Ad {
}
