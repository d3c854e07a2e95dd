// Stand-in for com.google.android.gms.ads.AdView of Google's Mobile Ads SDK (play-services-ads).
// An ad service is not rebuilt: this view takes the banner's size and loads nothing into it.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
  private String mAdUnitId;
  private AdSize mAdSize;

  public AdView(Context context) {
    super(context);
  }

  public void setAdUnitId(String adUnitId) {
    mAdUnitId = adUnitId;
  }

  public void setAdSize(AdSize adSize) {
    mAdSize = adSize;
    requestLayout();
  }

  public void loadAd(AdRequest adRequest) {
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (mAdSize == null) {
      setMeasuredDimension(0, 0);
    } else {
      setMeasuredDimension(resolveSize(mAdSize.getWidthInPixels(getContext()), widthMeasureSpec),
          mAdSize.getHeightInPixels(getContext()));
    }
  }
}
