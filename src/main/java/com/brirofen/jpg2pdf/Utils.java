package com.brirofen.jpg2pdf;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class Utils {

  /**
   * Loads a drawable with the context's theme, on every API level.
   */
  public static Drawable getDrawable(Context context, int id) {
    return ContextCompat.getDrawable(context, id);
  }
}
