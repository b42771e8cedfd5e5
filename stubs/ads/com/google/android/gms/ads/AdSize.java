// Stand-in for the AdMob ad service, which is not rebuilt here: only what MainActivity calls.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize LARGE_BANNER = new AdSize();
}
