// Stand-in for com.yydcdut.sdlv.MenuItem of the SlideAndDragListView library (com.yydcdut:sdlv),
// which no registry here serves. One button of a row's slide menu.
package com.yydcdut.sdlv;

import android.graphics.drawable.Drawable;

public class MenuItem {
  // -1 puts the button on the row's right side (shown by a right-to-left swipe), 1 on its left.
  int direction;
  int width;
  Drawable background;
  Drawable icon;
  String text;

  public static class Builder {
    private final MenuItem mItem = new MenuItem();

    public Builder setWidth(int width) {
      mItem.width = width;
      return this;
    }

    public Builder setBackground(Drawable background) {
      mItem.background = background;
      return this;
    }

    public Builder setDirection(int direction) {
      mItem.direction = direction;
      return this;
    }

    public Builder setIcon(Drawable icon) {
      mItem.icon = icon;
      return this;
    }

    public Builder setText(String text) {
      mItem.text = text;
      return this;
    }

    public MenuItem build() {
      return mItem;
    }
  }
}
