// Stand-in for the ad service, which is not rebuilt here: it loads no ad and leaves the ad area empty.
package com.elnorix.BlackWallpaperHDG;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBannerLoader {
    public static void loadAd(Activity activity, LinearLayout adLayout) {
    }
}
