// Stand-in for me.nereo.multi_image_selector.MultiImageSelectorActivity of the MultiImageSelector
// library (com.github.lovetuzitong:MultiImageSelector), which no registry here serves. It lists the
// image files of the shared DCIM, Pictures and Download folders, lets the user tick some and
// returns their paths. The camera tile and the single mode of the library are not built, as the
// app asks for neither.
package me.nereo.multi_image_selector;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brirofen.jpg2pdf.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MultiImageSelectorActivity extends AppCompatActivity {
  public static final String EXTRA_SELECT_COUNT = "max_select_count";
  public static final String EXTRA_SELECT_MODE = "select_count_mode";
  public static final String EXTRA_SHOW_CAMERA = "show_camera";
  public static final String EXTRA_RESULT = "select_result";
  public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
  public static final int MODE_MULTI = 1;

  private static final String[] IMAGE_TYPES = {".jpg", ".jpeg", ".png", ".bmp", ".gif", ".webp", ".heic", ".heif", ".avif"};

  private final ArrayList<File> mImages = new ArrayList<>();
  // The ticked paths in the order they were ticked, which is the order they are returned in.
  private ArrayList<String> mResultList = new ArrayList<>();
  private int mMaxCount;
  private ListView mListView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    mMaxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
    if (intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST) != null) {
      mResultList = new ArrayList<>(intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST));
    }

    // Images are found here by walking these three shared folders file by file and matching name
    // endings, whereas the library's selector queries the MediaStore image table, so images stored
    // elsewhere on the device are not listed by this stub.
    findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
    findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
    String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    ArrayList<String> names = new ArrayList<>();
    for (File image : mImages) {
      names.add(image.getAbsolutePath().substring(root.length()));
    }

    mListView = new ListView(this);
    mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
    for (int i = 0; i < mImages.size(); i++) {
      mListView.setItemChecked(i, mResultList.contains(mImages.get(i).getAbsolutePath()));
    }
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = mImages.get(position).getAbsolutePath();
        if (!mListView.isItemChecked(position)) {
          mResultList.remove(path);
        } else if (mResultList.size() >= mMaxCount) {
          mListView.setItemChecked(position, false);
          Toast.makeText(MultiImageSelectorActivity.this, getString(R.string.mis_msg_amount_limit, mMaxCount),
              Toast.LENGTH_SHORT).show();
        } else {
          mResultList.add(path);
        }
      }
    });
    setContentView(mListView);
  }

  /**
   * Adds the image files under dir, folder by folder in name order.
   */
  private void findImages(File dir) {
    File[] files = dir.listFiles();
    if (files == null) {
      return;
    }
    Arrays.sort(files);
    for (File file : files) {
      if (file.isDirectory()) {
        findImages(file);
      } else {
        for (String type : IMAGE_TYPES) {
          if (file.getName().toLowerCase().endsWith(type)) {
            mImages.add(file);
            break;
          }
        }
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.mis_action_done)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == Menu.FIRST) {
      Intent data = new Intent();
      data.putStringArrayListExtra(EXTRA_RESULT, mResultList);
      setResult(RESULT_OK, data);
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
