// Stand-in for me.nereo.multi_image_selector.MultiImageSelector of the MultiImageSelector library
// (com.github.lovetuzitong:MultiImageSelector), which no registry here serves. It builds the
// request for MultiImageSelectorActivity and starts it for a result.
package me.nereo.multi_image_selector;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class MultiImageSelector {
  private boolean mShowCamera = true;
  private int mMaxCount = 9;
  private int mMode = MultiImageSelectorActivity.MODE_MULTI;
  private ArrayList<String> mOriginData;

  private MultiImageSelector() {
  }

  public static MultiImageSelector create(Context context) {
    return new MultiImageSelector();
  }

  public MultiImageSelector showCamera(boolean show) {
    mShowCamera = show;
    return this;
  }

  public MultiImageSelector count(int count) {
    mMaxCount = count;
    return this;
  }

  public MultiImageSelector multi() {
    mMode = MultiImageSelectorActivity.MODE_MULTI;
    return this;
  }

  public MultiImageSelector origin(ArrayList<String> images) {
    mOriginData = images;
    return this;
  }

  /**
   * The ticked paths come back to the fragment's onActivityResult under
   * MultiImageSelectorActivity.EXTRA_RESULT.
   */
  public void start(Fragment fragment, int requestCode) {
    Intent intent = new Intent(fragment.getContext(), MultiImageSelectorActivity.class);
    intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, mShowCamera);
    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, mMaxCount);
    intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, mMode);
    intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mOriginData);
    fragment.startActivityForResult(intent, requestCode);
  }
}
