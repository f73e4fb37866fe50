// Stand-in for the Audience Network SDK, whose ads cannot be served here: no ad ever fills.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
