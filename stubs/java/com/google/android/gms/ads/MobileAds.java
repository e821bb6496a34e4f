// Stand-in for the Google Mobile Ads MobileAds entry point, because ad services are not
// rebuilt: initializing only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context) {
        Log.d("MobileAds", "initialize: ads are stubbed out");
    }
}
