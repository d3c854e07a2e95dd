// Stand-in for com.yydcdut.sdlv.Menu of the SlideAndDragListView library (com.yydcdut:sdlv), which
// no registry here serves. It holds the menu buttons that a swipe reveals on a row.
package com.yydcdut.sdlv;

import java.util.ArrayList;
import java.util.List;

public class Menu {
  private final List<MenuItem> mItems = new ArrayList<>();

  // In the library, true lets a swipe run past the buttons. Nothing is animated here, so the flag
  // has no use.
  public Menu(boolean wannaOver) {
  }

  public void addItem(MenuItem item) {
    mItems.add(item);
  }

  /**
   * The items of one direction, in the order they were added: index i is button i.
   */
  List<MenuItem> getItems(int direction) {
    List<MenuItem> items = new ArrayList<>();
    for (MenuItem item : mItems) {
      if (item.direction == direction) {
        items.add(item);
      }
    }
    return items;
  }
}
