// Stand-in for Google Mobile Ads (not available here): the ad sizes that the app names.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * This size holds no dimensions, unlike the real 300 by 250 dp.
     */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
