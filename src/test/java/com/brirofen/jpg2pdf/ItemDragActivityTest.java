/*
 * Robolectric test that reaches the reorder screen the way the app does. The in-app picker returns
 * three paths to the main screen, and its second button starts the reorder activity with those
 * paths. The test then drags a row, swipes a row open and taps its delete button, all with
 * synthetic touch events. Finally it presses back and reads the list the activity hands back.
 * Every gesture ends with a fresh layout, so the next rowY and hit point see the rows where they
 * now are.
 */
package com.brirofen.jpg2pdf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ItemDragActivityTest {
  private ItemDragActivity activity;
  private ListView list;

  /**
   * Robolectric does not lay views out by itself, so this measures and places the whole window at
   * exactly 480x800 pixels. Without it the list has no positioned rows to find or to hit.
   */
  private void layout() {
    View decor = activity.getWindow().getDecorView();
    decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    decor.layout(0, 0, 480, 800);
  }

  /** Dispatches down, one move and up through the list, in the list's coordinates. */
  private void gesture(float x0, float y0, float x1, float y1) {
    long t = SystemClock.uptimeMillis();
    // The up event repeats the move's end point, so the gesture lifts where the move stopped.
    float[][] points = {{x0, y0}, {x1, y1}, {x1, y1}};
    int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
    for (int i = 0; i < 3; i++) {
      // All three events share down time t and are stamped 50 ms apart (t, t+50, t+100) with meta
      // state 0, so the list reads them as one gesture.
      MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], points[i][0], points[i][1], 0);
      list.dispatchTouchEvent(e);
      e.recycle();
    }
    // Runs whatever the list posted to the main looper during the gesture, then lays out again so
    // rows sit at their new positions.
    shadowOf(Looper.getMainLooper()).idle();
    layout();
  }

  /**
   * Returns the vertical centre of the visible child at index row, in list coordinates. The index
   * only matches the adapter position while the list is scrolled to the top.
   */
  private float rowY(int row) {
    View v = list.getChildAt(row);
    return (v.getTop() + v.getBottom()) / 2f;
  }

  @Test
  public void dragThenSlideDeleteReturnsTheNewOrder() {
    // the in-app picker's paths, then Order, from the convert screen
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(R.id.button1).performClick();
    shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
        new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList("/p/a.jpg", "/p/b.jpg", "/p/c.jpg"))));
    main.findViewById(R.id.button2).performClick();
    activity = Robolectric.buildActivity(ItemDragActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    list = activity.findViewById(R.id.lv_edit);
    layout();

    // drag a's handle down onto the third row
    View handle = list.getChildAt(0).findViewById(R.id.img_item_edit2);
    int[] h = new int[2];
    int[] l = new int[2];
    handle.getLocationInWindow(h);
    list.getLocationInWindow(l);
    // Subtracting the list's window origin turns the handle's window position into list
    // coordinates, and half the width puts x on the handle's centre.
    float x = h[0] - l[0] + handle.getWidth() / 2f;
    // Dragging from the first row's handle to the third row's centre moves a below the others,
    // turning a, b, c into b, c, a.
    gesture(x, h[1] - l[1] + handle.getHeight() / 2f, x, rowY(2));

    // swipe the first row (now b) right to left, then tap button 0 (delete), the left one of the
    // two buttons at the row's right end
    gesture(list.getWidth() / 2f, rowY(0), list.getWidth() / 2f - 150, rowY(0));
    ViewGroup buttons = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(2);
    assertEquals("Delete Crop", ((TextView) buttons.getChildAt(0)).getText() + " " + ((TextView) buttons.getChildAt(1)).getText());
    // Each button is taken as the dimension plus 30 pixels wide. bx is one and a half buttons in
    // from the right edge, the centre of the left one. For example, with a 480-wide list and a 70
    // pixel dimension, the button is 100 wide and bx is 330.
    int button = (int) activity.getResources().getDimension(R.dimen.slv_item_bg_btn_width) + 30;
    float bx = list.getWidth() - button * 1.5f;
    gesture(bx, rowY(0), bx, rowY(0));

    // Deleting b from b, c, a leaves c, a, which back press must return under the "mListView"
    // extra.
    activity.onBackPressed();
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals(Arrays.asList("/p/c.jpg", "/p/a.jpg"),
        shadowOf(activity).getResultIntent().getStringArrayListExtra("mListView"));
  }
}
