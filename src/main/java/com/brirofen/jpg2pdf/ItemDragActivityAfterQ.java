package com.brirofen.jpg2pdf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * ItemDragActivity for content URIs (system picker or document tree). Only what differs for a URI
 * is overridden: the row name, the sorts, opening an image and the crop. Delete, drag, Back and Up
 * return the list under "mListView" as ItemDragActivity does.
 */
public class ItemDragActivityAfterQ extends ItemDragActivity {

  /**
   * The entry as a document: a file:// entry (a crop's output) is the file itself, any other is
   * read through its provider.
   */
  private DocumentFile document(String uri) {
    Uri u = Uri.parse(uri);
    if ("file".equals(u.getScheme())) {
      return DocumentFile.fromFile(new File(u.getPath()));
    }
    return DocumentFile.fromSingleUri(this, u);
  }

  /**
   * The provider's DISPLAY_NAME, the name FragmentConvert.getFileNameFromUri reads, or a file://
   * entry's file name. Any failure gives "unknown_file_name.jpg".
   */
  @Override
  public String getFileName(String uri) {
    String name = document(uri).getName();
    return name != null ? name : "unknown_file_name.jpg";
  }

  @Override
  void openImage(String uri) {
    try {
      // The URI is handed on as it is, with a read grant so that the viewer can open it.
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setDataAndType(Uri.parse(uri), "image/*");
      startActivity(intent);
    } catch (Exception e) {
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The menu ids in the order of the sort codes NAME_ASC to NUMBER_DESC.
    int[] sortIds = {R.id.menu_sortByNameASC, R.id.menu_sortByNameDESC, R.id.menu_sortByDateASC,
        R.id.menu_sortByDateDESC, R.id.menu_sortBySizeASC, R.id.menu_sortBySizeDESC,
        R.id.menu_sortByNumberASC, R.id.menu_sortByNumberDESC};
    for (int code = NAME_ASC; code <= NUMBER_DESC; code++) {
      if (sortIds[code] == item.getItemId() && !isFinishing()) {
        sortUris(code);
        mAdapter.notifyDataSetChanged();
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * The same eight sorts as performSortOperation, keyed by the display name, the document's last
   * modified time and size, and the number in the display name. Each key is read once, and the sort
   * is stable, so equal keys keep their current order.
   */
  private void sortUris(final int code) {
    final HashMap<String, Comparable> keys = new HashMap<>();
    for (String uri : mAppList) {
      DocumentFile file = document(uri);
      if (code <= NAME_DESC) {
        keys.put(uri, getFileName(uri));
      } else if (code <= DATE_DESC) {
        keys.put(uri, file.lastModified());
      } else if (code <= SIZE_DESC) {
        keys.put(uri, file.length());
      } else {
        keys.put(uri, getNumberFromStr(getFileName(uri)));
      }
    }
    Collections.sort(mAppList, new Comparator<String>() {
      @Override
      public int compare(String first, String second) {
        // NAME_ASC, DATE_ASC, SIZE_ASC and NUMBER_ASC are even, their descending pairs odd.
        if (code % 2 == 0) {
          return keys.get(first).compareTo(keys.get(second));
        }
        return keys.get(second).compareTo(keys.get(first));
      }
    });
  }

  @Override
  public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
    if (direction != -1 || buttonPosition != 1) {
      return super.onMenuItemClick(v, itemPosition, buttonPosition, direction);
    }
    //裁剪 crop
    try {
      String oldUri = mAppList.get(itemPosition);
      // uCrop reads the source URI itself. The cropped copy always goes to app-specific storage,
      // external files if mounted, otherwise internal files, since there is no folder to write
      // next to.
      File dir = getFilesDir();
      if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        dir = getExternalFilesDir(null);
      }
      // Same-named images from other folders would meet here, so a taken name gets a number.
      String stem = getFileNameNoEx(getFileName(oldUri)) + "_cropped";
      File destination = new File(dir, stem + ".jpg");
      for (int n = 1; destination.exists(); n++) {
        destination = new File(dir, stem + n + ".jpg");
      }
      Uri destinationUri = Uri.fromFile(destination);

      // On success ItemDragActivity.onActivityResult puts this file:// URI in place of the entry,
      // which FragmentConvert's URI-based conversion opens like the others.
      croppedPosition = itemPosition;
      croppedFilePath = destinationUri.toString();
      UCrop.Options options = new UCrop.Options();
      options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
      options.setCompressionQuality(100);
      options.setFreeStyleCropEnabled(true);
      UCrop.of(Uri.parse(oldUri), destinationUri).withOptions(options).start(this);
    } catch (Exception e2) {
    }
    return 0;
  }
}
