// Stand-in for com.google.android.gms.ads.AdRequest of Google's Mobile Ads SDK
// (play-services-ads). An ad service is not rebuilt: the request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
  private AdRequest() {
  }

  public static class Builder {
    public AdRequest build() {
      return new AdRequest();
    }
  }
}
