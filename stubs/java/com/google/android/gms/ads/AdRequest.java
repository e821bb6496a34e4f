// Stand-in for the Google Mobile Ads AdRequest, because ad services are not rebuilt: a request
// carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
