// Stand-in for com.google.android.gms.ads.AdSize of Google's Mobile Ads SDK (play-services-ads).
// An ad service is not rebuilt: this only works out the size a banner takes on the screen.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.TypedValue;

public class AdSize {
  private final int mWidth;
  private final int mHeight;

  public AdSize(int width, int height) {
    mWidth = width;
    mHeight = height;
  }

  /**
   * An anchored adaptive banner is width dp wide and 15% of the screen's current height high, but
   * no less than 50 dp and no more than 90 dp.
   */
  public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
    int screenHeight = context.getResources().getConfiguration().screenHeightDp;
    return new AdSize(width, Math.max(50, Math.min(90, Math.round(screenHeight * 0.15f))));
  }

  public int getWidthInPixels(Context context) {
    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mWidth,
        context.getResources().getDisplayMetrics()));
  }

  public int getHeightInPixels(Context context) {
    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mHeight,
        context.getResources().getDisplayMetrics()));
  }
}
