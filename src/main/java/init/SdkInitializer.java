package init;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

/**
 * Starts the third-party SDKs the app needs at launch; for now only the ads SDK.
 */
public class SdkInitializer {

    public static void initialize(Context context) {
        MobileAds.initialize(context);
    }
}
