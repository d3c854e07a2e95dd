// Stand-in for com.yydcdut.sdlv.SlideAndDragListView of the SlideAndDragListView library
// (com.yydcdut:sdlv), which no registry here serves. A ListView whose rows show their menu buttons
// after a horizontal swipe, and whose rows follow the finger to a new place once startDrag is
// called. Nothing is animated.
package com.yydcdut.sdlv;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class SlideAndDragListView extends ListView {

  public interface OnDragDropListener {
    void onDragViewStart(int beginPosition);

    void onDragDropViewMoved(int fromPosition, int toPosition);

    void onDragViewDown(int finalPosition);
  }

  public interface OnSlideListener {
    void onSlideOpen(View view, View parentView, int position, int direction);

    void onSlideClose(View view, View parentView, int position, int direction);
  }

  public interface OnMenuItemClickListener {
    /**
     * Returns 0 to keep the buttons shown, 1 to hide them, 2 to remove the row.
     */
    int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
  }

  public interface OnItemDeleteListener {
    void onItemDeleteAnimationFinished(View view, int position);
  }

  private static final int MENU_ITEM_CLOSE = 1;
  private static final int MENU_ITEM_DELETE = 2;

  private Menu mMenu;
  private WrapperAdapter mWrapper;
  private OnDragDropListener mOnDragDropListener;
  private OnSlideListener mOnSlideListener;
  private OnMenuItemClickListener mOnMenuItemClickListener;
  private OnItemDeleteListener mOnItemDeleteListener;
  private final int mTouchSlop;
  private float mDownX;
  private float mDownY;
  private int mDownPosition;//row under the finger at touch down, as the list counts it (headers included)
  private boolean mSwiping;
  private int mDragPosition = -1;//adapter position of the dragged row, -1 while none is dragged
  private int mOpenPosition = -1;//adapter position of the row whose buttons are shown
  private int mOpenDirection;

  public SlideAndDragListView(Context context) {
    this(context, null);
  }

  public SlideAndDragListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public void setMenu(Menu menu) {
    mMenu = menu;
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    mWrapper = new WrapperAdapter(adapter);
    super.setAdapter(mWrapper);
  }

  public void setOnDragDropListener(OnDragDropListener listener) {
    mOnDragDropListener = listener;
  }

  public void setOnSlideListener(OnSlideListener listener) {
    mOnSlideListener = listener;
  }

  public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
    mOnMenuItemClickListener = listener;
  }

  public void setOnItemDeleteListener(OnItemDeleteListener listener) {
    mOnItemDeleteListener = listener;
  }

  /**
   * Called from a row's touch down (its drag handle): the rest of that touch drags the row.
   */
  public void startDrag(int position) {
    mDragPosition = position;
    mOnDragDropListener.onDragViewStart(position);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
      mDownX = ev.getX();
      mDownY = ev.getY();
      mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
      mSwiping = false;
    } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && swipe(ev)) {
      // a swipe that began on a shown button is taken from it
      return true;
    }
    return super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (mDragPosition != -1) {
      if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
        drag(pointToPosition((int) ev.getX(), (int) ev.getY()) - getHeaderViewsCount());
      } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
        int finalPosition = mDragPosition;
        mDragPosition = -1;
        stopListTouch(ev);
        mOnDragDropListener.onDragViewDown(finalPosition);
        mWrapper.notifyDataSetChanged();
      }
      return true;
    }
    if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
      swipe(ev);
    }
    return mSwiping || super.onTouchEvent(ev);
  }

  /**
   * Steps the dragged row one place at a time to the row under the finger, so that the listener
   * can mirror each step in its own list.
   */
  private void drag(int to) {
    if (to < 0 || to >= mWrapper.getCount() || to == mDragPosition) {
      return;
    }
    while (mDragPosition != to) {
      int from = mDragPosition;
      mDragPosition += to > from ? 1 : -1;
      mOnDragDropListener.onDragDropViewMoved(from, mDragPosition);
    }
    mWrapper.notifyDataSetChanged();
  }

  /**
   * A horizontal move past the touch slop is a swipe: right to left shows the row's buttons of
   * direction -1 (right side), left to right those of direction 1, and a swipe against the
   * direction of an open row hides its buttons. Returns true when this move starts a swipe.
   */
  private boolean swipe(MotionEvent ev) {
    float dx = ev.getX() - mDownX;
    int position = mDownPosition - getHeaderViewsCount();
    if (mSwiping || mDragPosition != -1 || position < 0 || position >= mWrapper.getCount()
        || Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(ev.getY() - mDownY)) {
      return false;
    }
    mSwiping = true;
    stopListTouch(ev);
    int direction = dx < 0 ? -1 : 1;
    if (position == mOpenPosition && direction != mOpenDirection) {
      close();
    } else if (position != mOpenPosition && !mMenu.getItems(direction).isEmpty()) {
      close();
      mOpenPosition = position;
      mOpenDirection = direction;
      mWrapper.notifyDataSetChanged();
      mOnSlideListener.onSlideOpen(getChildAt(mDownPosition - getFirstVisiblePosition()), this, position, direction);
    }
    return true;
  }

  private void close() {
    if (mOpenPosition == -1) {
      return;
    }
    int position = mOpenPosition;
    mOpenPosition = -1;
    mWrapper.notifyDataSetChanged();
    mOnSlideListener.onSlideClose(getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition()), this,
        position, mOpenDirection);
  }

  /**
   * Ends the list's own handling of the touch, so that a swipe or a drag neither scrolls the list
   * nor clicks the row.
   */
  private void stopListTouch(MotionEvent ev) {
    MotionEvent cancel = MotionEvent.obtain(ev);
    cancel.setAction(MotionEvent.ACTION_CANCEL);
    super.onTouchEvent(cancel);
    cancel.recycle();
  }

  private void onButtonClick(View button, int buttonPosition, int direction) {
    int position = getPositionForView(button);
    int result = mOnMenuItemClickListener.onMenuItemClick(button, position - getHeaderViewsCount(), buttonPosition,
        direction);
    if (result == MENU_ITEM_CLOSE || result == MENU_ITEM_DELETE) {
      close();
    }
    if (result == MENU_ITEM_DELETE) {
      // the listener removes the data, and gets the position as the list counts it
      mOnItemDeleteListener.onItemDeleteAnimationFinished(getChildAt(position - getFirstVisiblePosition()), position);
    }
  }

  /**
   * Puts each row the app's adapter gives between the menu buttons of direction 1 (left) and -1
   * (right), which are shown only while that row is open.
   */
  private class WrapperAdapter extends BaseAdapter {
    private final ListAdapter mAdapter;

    WrapperAdapter(ListAdapter adapter) {
      mAdapter = adapter;
      adapter.registerDataSetObserver(new DataSetObserver() {
        @Override
        public void onChanged() {
          notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
          notifyDataSetInvalidated();
        }
      });
    }

    @Override
    public int getCount() {
      return mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
      return mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
      return mAdapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ItemView item = convertView instanceof ItemView ? (ItemView) convertView : new ItemView(getContext());
      View row = mAdapter.getView(position, item.row, parent);
      if (row != item.row) {
        item.removeView(item.row);
        item.row = row;
        item.addView(row, 1, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
      }
      int direction = position == mOpenPosition ? mOpenDirection : 0;
      item.left.setVisibility(direction == 1 ? VISIBLE : GONE);
      item.right.setVisibility(direction == -1 ? VISIBLE : GONE);
      return item;
    }
  }

  private class ItemView extends LinearLayout {
    View row;
    final LinearLayout left;
    final LinearLayout right;

    ItemView(Context context) {
      super(context);
      left = buttons(1);
      right = buttons(-1);
      addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
      addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private LinearLayout buttons(final int direction) {
      LinearLayout group = new LinearLayout(getContext());
      List<MenuItem> items = mMenu.getItems(direction);
      for (int i = 0; i < items.size(); i++) {
        final int buttonPosition = i;
        TextView button = new TextView(getContext());
        // each row gets its own drawables, as one drawable cannot sit in two views
        button.setBackground(items.get(i).background.getConstantState().newDrawable());
        // the icon above the button's word, in white to read on the button's colour
        button.setCompoundDrawablesWithIntrinsicBounds(null, items.get(i).icon.getConstantState().newDrawable(), null, null);
        button.setText(items.get(i).text);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            onButtonClick(v, buttonPosition, direction);
          }
        });
        group.addView(button, new LayoutParams(items.get(i).width, LayoutParams.MATCH_PARENT));
      }
      return group;
    }
  }
}
