/*
 * Shows the image paths passed in the "mAppList" intent extra as a list that the user can reorder,
 * sort, open, crop or delete, and hands the edited list back. Sort menu items reorder mAppList in
 * place and refresh mAdapter. Drag callbacks, slide-menu deletes and crop results also write into
 * that same list. Before a UCrop session starts, croppedPosition and croppedFilePath are set, and
 * onActivityResult reads them to swap in the new file. Back and the home button both return the
 * list under the "mListView" extra with RESULT_OK.
 */
package com.brirofen.jpg2pdf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.yalantis.ucrop.UCrop;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class ItemDragActivity extends AppCompatActivity implements
    AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener,
    SlideAndDragListView.OnDragDropListener,
    SlideAndDragListView.OnSlideListener, SlideAndDragListView.OnMenuItemClickListener,
    SlideAndDragListView.OnItemDeleteListener {

  private static final String TAG = "ItemDragActivity";
  /**
   * Sort codes taken by performSortOperation. Each ascending/descending pair uses the same key
   * with the comparison reversed.
   */
  static final int NAME_ASC = 0;
  static final int NAME_DESC = 1;
  static final int DATE_ASC = 2;
  static final int DATE_DESC = 3;
  static final int SIZE_ASC = 4;
  static final int SIZE_DESC = 5;
  static final int NUMBER_ASC = 6;
  static final int NUMBER_DESC = 7;

  public ArrayList<String> mAppArrayList;
  public ArrayList<String> mAppList;//图片路径列表
  private SlideAndDragListView mListView;
  /**
   * listView的menu对象
   */
  private Menu mMenu;
  private Toast mToast;
  /**
   * Path captured when a drag starts; onDragViewDown writes it into the drop slot.
   */
  private String mDraggedEntity = "";

  /**
   * Set just before UCrop is launched so that onActivityResult knows which entry to replace and
   * with which file.
   */
  int croppedPosition = 0;
  String croppedFilePath = "";

  /**
   * Sorts the caller's list in place. A code outside 0..7 matches no case and leaves the list
   * unchanged. It is static, so other code can sort a path list with the same codes.
   */
  public static void performSortOperation(int clickAction, ArrayList<String> mlist) {
    switch (clickAction) {
      case NAME_ASC:
        sortByNameAsc(mlist);
        break;
      case NAME_DESC:
        sortByNameDesc(mlist);
        break;
      case DATE_ASC:
        sortByDateAsc(mlist);
        break;
      case DATE_DESC:
        sortByDateDesc(mlist);
        break;
      case SIZE_ASC:
        sortBySizeAsc(mlist);
        break;
      case SIZE_DESC:
        sortBySizeDesc(mlist);
        break;
      case NUMBER_ASC:
        sortByNumberAsc(mlist);
        break;
      case NUMBER_DESC:
        sortByNumberDesc(mlist);
        break;
    }
  }

  /**
   * 获取字符里包含数字的Long型数，主要目的是通过该字符对应的数字进行排序 字母不参与计算
   */
  static long getNumberFromStr(String str) {
    // Builds a sort key from the digits of str alone, in their order, ignoring every other
    // character. For example, "scan_007_2.jpg" gives "0072", then "72" after the leading zeros go,
    // so the result is 72. Null, empty or digit-free input returns 0.
    long num = 0;
    if (str == null || str.equals("")) return num;
    //取出字符里的数字并按顺序拼接
    String tmpNum = "";
    for (int i = 0; i < str.length(); i++) {
      // 48..57 are the char codes of '0'..'9', so only ASCII digits are kept.
      if (str.charAt(i) >= 48 && str.charAt(i) <= 57) {
        tmpNum += str.charAt(i);
      }
    }
    //把字符串前面的0去掉
    tmpNum = tmpNum.replaceAll("^(0+)", "");
    // A string of zeros only, such as "000", is empty after stripping and yields 0.
    if (tmpNum == null || tmpNum.equals("")) return num;
    //把字符串转为long型数
    try {
      // Digit strings longer than 19 cannot fit in a long. The key becomes "9223372036", then the
      // length capped at 84 (always two digits here), then the first 7 digits, which is 19 digits
      // in all. For 25 digits starting "1234567", the key is 9223372036251234567. The largest
      // possible key, 9223372036849999999, is still below Long.MAX_VALUE. Longer digit runs
      // therefore sort after shorter ones, and runs of equal length sort by their first 7 digits.
      if (tmpNum.length() > 19) {
        //超过了long型数的位数，用长度和前7位数字拼出一个不会溢出的值
        int bitNum = tmpNum.length();
        if (bitNum > 84) bitNum = 84;//长度最多取84
        String frontstr = tmpNum.substring(0, 7);
        tmpNum = "9223372036" + String.valueOf(bitNum) + frontstr;
      } else if (tmpNum.length() == 19) {
        //前12位若超过了922337203619，则返回9223372036190000000
        String frontNum12 = tmpNum.substring(0, 12);
        long myFrontLong = Long.parseLong(frontNum12);
        long dangerLong = Long.parseLong("922337203619");

        // A 19-digit value whose first 12 digits exceed 922337203619 is clamped to
        // 9223372036190000000. That keeps it a valid long and below every key built for 20 or more
        // digits.
        if (myFrontLong > dangerLong) {
          tmpNum = "9223372036190000000";
        }
      }

      // A parse failure is swallowed by the empty catch, which leaves num at 0.
      num = Long.parseLong(tmpNum);
    } catch (Exception e) {
    }
    return num;
  }

  /**
   * Compares only the text from the last '/' on, so the folder has no effect on the order.
   * String.compareTo is case-sensitive and compares char codes, so "B.jpg" sorts before "a.jpg".
   */
  private static void sortByNameAsc(ArrayList<String> mlist) {
    Collections.sort(mlist, new Comparator<String>() {
      @Override
      public int compare(String first, String second) {
        String filename1 = first.substring(first.lastIndexOf('/'));
        String filename2 = second.substring(second.lastIndexOf('/'));
        return filename1.compareTo(filename2);
      }
    });
  }

  private static void sortByNameDesc(ArrayList<String> mlist) {
    Collections.sort(mlist, new Comparator<String>() {
      @Override
      public int compare(String first, String second) {
        String filename1 = first.substring(first.lastIndexOf('/'));
        String filename2 = second.substring(second.lastIndexOf('/'));
        return filename2.compareTo(filename1);
      }
    });
  }

  /**
   * Orders by the number that getNumberFromStr pulls from each file name, so "p2.jpg" comes before
   * "p10.jpg", unlike a name sort. Names with equal keys keep their relative order, because
   * Collections.sort is stable.
   */
  private static void sortByNumberAsc(ArrayList<String> mlist) {
    Collections.sort(mlist, new Comparator<String>() {
      @Override
      public int compare(String first, String second) {
        String filename1 = first.substring(first.lastIndexOf('/'));
        String filename2 = second.substring(second.lastIndexOf('/'));
        long number1 = getNumberFromStr(filename1);
        long number2 = getNumberFromStr(filename2);
        //升序
        return new Long(number1).compareTo(new Long(number2));
      }
    });
  }

  private static void sortByNumberDesc(ArrayList<String> mlist) {
    Collections.sort(mlist, new Comparator<String>() {
      @Override
      public int compare(String first, String second) {
        String filename1 = first.substring(first.lastIndexOf('/'));
        String filename2 = second.substring(second.lastIndexOf('/'));
        long number1 = getNumberFromStr(filename1);
        long number2 = getNumberFromStr(filename2);
        //降序
        return new Long(number2).compareTo(new Long(number1));
      }
    });
  }

  /**
   * Orders by File.lastModified(), which returns 0 for a file that no longer exists, so such
   * entries sort first in ascending order.
   */
  private static void sortByDateAsc(ArrayList<String> mlist) {
    Collections.sort(mlist, new Comparator<String>() {
      @Override
      public int compare(String first, String second) {
        File file1 = new File(first);
        File file2 = new File(second);
        return new Long(file1.lastModified()).compareTo(new Long(file2.lastModified()));
      }
    });
  }

  private static void sortByDateDesc(ArrayList<String> mlist) {
    Collections.sort(mlist, new Comparator<String>() {
      @Override
      public int compare(String first, String second) {
        File file1 = new File(first);
        File file2 = new File(second);
        return new Long(file2.lastModified()).compareTo(new Long(file1.lastModified()));
      }
    });
  }

  /**
   * Orders by File.length() in bytes. A missing file reports 0 and sorts as the smallest.
   */
  private static void sortBySizeAsc(ArrayList<String> mlist) {
    Collections.sort(mlist, new Comparator<String>() {
      @Override
      public int compare(String myfirst, String mysecond) {
        File file1 = new File(myfirst);
        File file2 = new File(mysecond);
        return new Long(file1.length()).compareTo(new Long(file2.length()));
      }
    });
  }

  private static void sortBySizeDesc(ArrayList<String> mlist) {
    Collections.sort(mlist, new Comparator<String>() {
      @Override
      public int compare(String myfirst, String mysecond) {
        File file1 = new File(myfirst);
        File file2 = new File(mysecond);
        return new Long(file2.length()).compareTo(new Long(file1.length()));
      }
    });
  }

  void openImage(String filePath) {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Uri imageUri = FileProvider.getUriForFile(ItemDragActivity.this, BuildConfig.APPLICATION_ID + ".fileprovider",
            new File(filePath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(imageUri, "image/*");
        startActivity(intent);
      } else {
        File file = new File(filePath);
        // On older versions a plain file URI is used, and nothing happens when the path is not a
        // regular file.
        if (file.isFile()) {
          Intent imagIntent = new Intent();
          imagIntent.setAction(Intent.ACTION_VIEW);
          imagIntent.setDataAndType(Uri.fromFile(file), "image/*");
          startActivity(imagIntent);
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * Returns the directory part including its trailing '/', e.g. "/x/y/b.jpg" gives "/x/y/". Input
   * without a '/' gives "".
   */
  public String getFilePathOnly(String strFile) {
    if (TextUtils.isEmpty(strFile))
      return "";
    int pos = strFile.lastIndexOf("/");
    if (pos != -1) {
      return strFile.substring(0, pos + 1);
    }

    return "";
  }

  /**
   * Returns the text after the last '/'. Empty input, and also a path with no '/' at all, gets a
   * generated "IMG_" name instead.
   */
  public String getFileName(String filePath) {
    if (filePath == null || filePath.length() <= 0) {
      return "IMG_" + MainActivity.createRandom(true, 10);
    }
    int dot = filePath.lastIndexOf("/");
    int end = filePath.length();
    if ((dot != -1) && (end != -1)) {
      return filePath.substring(dot + 1, end);
    }
    return "IMG_" + MainActivity.createRandom(true, 10);
  }

  /**
   * 获取去掉后缀名的文件名字符串
   *
   * @param filename 文件名，不带目录名
   * @return 去掉扩展名之后的文件名
   */
  public static String getFileNameNoEx(String filename) {
    // Empty input also falls back to a generated "IMG_" name.
    if (filename == null || filename.length() <= 0) {
      return "IMG_" + MainActivity.createRandom(true, 10);
    }
    // Cuts at the last dot only, so "a.b.jpg" gives "a.b" and a name without a dot is returned
    // whole.
    int dot = filename.lastIndexOf('.');
    if ((dot > -1) && (dot < (filename.length()))) {
      return filename.substring(0, dot);
    }
    return filename;
  }

  /**
   * The saved language is applied before super.onCreate and setContentView, so the title and
   * inflated views already use it. It is applied only when "languageChangedPre" is "1". The value
   * "0" means the system default, and "zh-rCN" is mapped to zh/CN. Any other value is used as a
   * language code.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    //语言设置被修改过时，按保存的语言更新界面语言
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
    String mylang = settings.getString("languagePref", "0");
    String languageChanged = settings.getString("languageChangedPre", "0");
    if (mylang != null && !mylang.equals("") && languageChanged.equals("1")) {
      Locale mylc = null;
      if (mylang.equals("zh-rCN")) {
        mylc = new Locale("zh", "CN");
      } else if (mylang.equals("0")) { //跟随系统语言
        mylc = Locale.getDefault();
      } else {
        mylc = new Locale(mylang);
      }
      Resources resources = getResources();
      DisplayMetrics dm = resources.getDisplayMetrics();
      Configuration config = resources.getConfiguration();
      config.locale = mylc;
      resources.updateConfiguration(config, dm);
    }
    super.onCreate(savedInstanceState);
    setTitle(R.string.activity_sort_title);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    setContentView(R.layout.activity_sdlv);
    // initData must run before initUiAndListener, because attaching mAdapter makes it read
    // mAppList. initMenu must run before setMenu is given mMenu.
    initData();
    initMenu();
    initUiAndListener();
  }


  @Override
  public boolean onCreateOptionsMenu(final android.view.Menu menu) {
    MenuInflater menuInflater = this.getMenuInflater();
    menuInflater.inflate(R.menu.menu_sort, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    int itemId = item.getItemId();
    // Each sort case reorders mAppList in place and then calls notifyDataSetChanged, so the rows
    // and their 1-based numbers are redrawn in the new order.
    if (!isFinishing()) {
      if (itemId == R.id.menu_sortByNameASC) {
        performSortOperation(NAME_ASC, mAppList);
        mAdapter.notifyDataSetChanged();
        return true;
      } else if (itemId == R.id.menu_sortByNameDESC) {
        performSortOperation(NAME_DESC, mAppList);
        mAdapter.notifyDataSetChanged();
        return true;
      } else if (itemId == R.id.menu_sortByDateASC) {
        performSortOperation(DATE_ASC, mAppList);
        mAdapter.notifyDataSetChanged();
        return true;
      } else if (itemId == R.id.menu_sortByDateDESC) {
        performSortOperation(DATE_DESC, mAppList);
        mAdapter.notifyDataSetChanged();
        return true;
      } else if (itemId == R.id.menu_sortBySizeASC) {
        performSortOperation(SIZE_ASC, mAppList);
        mAdapter.notifyDataSetChanged();
        return true;
      } else if (itemId == R.id.menu_sortBySizeDESC) {
        performSortOperation(SIZE_DESC, mAppList);
        mAdapter.notifyDataSetChanged();
        return true;
      } else if (itemId == R.id.menu_sortByNumberASC) {
        performSortOperation(NUMBER_ASC, mAppList);
        mAdapter.notifyDataSetChanged();
        return true;
      } else if (itemId == R.id.menu_sortByNumberDESC) {
        performSortOperation(NUMBER_DESC, mAppList);
        mAdapter.notifyDataSetChanged();
        return true;
      }else if (itemId == android.R.id.home) {
        Intent i = new Intent();
        i.putStringArrayListExtra("mListView", mAppList);
        setResult(RESULT_OK, i);
        finish();
        return true;
      }
    }

    return super.onOptionsItemSelected(item);
  }

  public void initData() {
    // The list is the caller's "mAppList" extra. The adapter, sorts and drag handlers all work on
    // this one list.
    mAppList = this.getIntent().getStringArrayListExtra("mAppList");
  }


  /**
   * The two buttons are added in this order, so buttonPosition 0 is delete and 1 is crop in
   * onMenuItemClick. Both use direction -1, the only direction that onMenuItemClick handles.
   */
  public void initMenu() {
    mMenu = new Menu(true);

    mMenu.addItem(new com.yydcdut.sdlv.MenuItem.Builder().setWidth((int) getResources().getDimension(R.dimen.slv_item_bg_btn_width) + 30)
        .setBackground(Utils.getDrawable(this, R.drawable.btn_left0)).setDirection(-1)
        .setIcon(getResources().getDrawable(R.drawable.ic_delete_forever_white_24dp))
        .setText(getString(R.string.menu_delete_file)).build());
    mMenu.addItem(new com.yydcdut.sdlv.MenuItem.Builder().setWidth((int) getResources().getDimension(R.dimen.slv_item_bg_btn_width) + 30)
        .setBackground(Utils.getDrawable(this, R.drawable.btn_left1)).setDirection(-1)
        .setIcon(getResources().getDrawable(R.drawable.ic_baseline_crop_rotate_24))
        .setText(getString(R.string.menu_crop_file)).build());
  }

  public void initUiAndListener() {
    mListView = findViewById(R.id.lv_edit);
    mListView.setMenu(mMenu);
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(this);
    mListView.setOnDragDropListener(this);
    mListView.setOnSlideListener(this);
    mListView.setOnMenuItemClickListener(this);
    mListView.setOnItemDeleteListener(this);
    mListView.setOnScrollListener(this);
  }

  @Override
  public void onScrollStateChanged(AbsListView absListView, int i) {
  }

  @Override
  public void onScroll(AbsListView absListView, int i, int i1, int i2) {
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
    return false;
  }

  /**
   * Drag handling keeps mAppList in step with the rows. Example: dragging A in [A,B,C] to the end
   * gives moves 0→1, [B,A,C], then 1→2, [B,C,A], and on drop A is written at index 2.
   */
  @Override
  public void onDragViewStart(int position) {
    mDraggedEntity = (mAppList.get(position));
  }

  /**
   * Applies each step of the drag to the list at once, so the adapter shows the new order while
   * the drag is still running.
   */
  @Override
  public void onDragDropViewMoved(int fromPosition, int toPosition) {
    final String dragEntity = mAppList.remove(fromPosition);
    mAppList.add(toPosition, dragEntity);
  }

  /**
   * Writes the path saved at drag start into the final slot, where the moves have normally already
   * placed it.
   */
  @Override
  public void onDragViewDown(int finalPosition) {
    mAppList.set(finalPosition, mDraggedEntity);
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    String item = mAppList.get(position);
    openImage(item);
  }

  @Override
  public void onSlideOpen(View view, View parentView, int position, int direction) {
  }

  @Override
  public void onSlideClose(View view, View parentView, int position, int direction) {
  }

  /**
   * Returns 2 for the delete button. The list entry is not removed here but in
   * onItemDeleteAnimationFinished. Every other path returns 0.
   */
  @Override
  public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
    switch (direction) {
      case -1:
        switch (buttonPosition) {
          case 0:
            //删除该项
            return 2;
          // Crop works on a copy: the original file is kept, and the result goes to a new file
          // whose path replaces the entry once the crop is confirmed.
          case 1:
            //裁剪 crop
            try {
              String oldFilePath = mAppList.get(itemPosition);
              Uri sourceUri = Uri.fromFile(new File(oldFilePath));// 裁剪原图的绝对路径

              // By default the crop is saved beside the source, e.g. "/x/y/b.jpg" becomes
              // "/x/y/b_cropped.jpg".
              String newFilePath = getFilePathOnly(oldFilePath) + getFileNameNoEx(getFileName(oldFilePath)) + "_cropped.jpg";
              // From Android 11 on, the output goes to the app's own external files folder
              // instead, or to internal storage when external storage is not mounted.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { //for android 11
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                  newFilePath = getExternalFilesDir(null).toString() + "/";
                } else {
                  newFilePath = getFilesDir().toString() + "/";
                }
                // Same-named images from other folders would meet here, so a taken name gets a
                // number, e.g. "b_cropped1.jpg".
                String stem = newFilePath + getFileNameNoEx(getFileName(oldFilePath)) + "_cropped";
                newFilePath = stem + ".jpg";
                for (int n = 1; new File(newFilePath).exists(); n++) {
                  newFilePath = stem + n + ".jpg";
                }
              }

              Uri destinationUri = Uri.fromFile(new File(newFilePath));

              // Both fields must be set before start(), because onActivityResult reads them when
              // UCrop returns.
              croppedPosition = itemPosition;
              croppedFilePath = newFilePath;
              // UCrop is set to JPEG output at quality 100, with free-style crop, which lets the
              // user change the crop frame's aspect ratio. Any exception is ignored, and the list
              // is left unchanged.
              UCrop uCrop = UCrop.of(sourceUri, destinationUri);
              UCrop.Options options = new UCrop.Options();
              options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
              options.setCompressionQuality(100);
              options.setFreeStyleCropEnabled(true);
              uCrop = uCrop.withOptions(options);
              uCrop.start(this);
            } catch (Exception e2) {
            }
            return 0;
        }
        break;
    }
    return 0;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a confirmed UCrop result replaces the entry. A cancelled crop leaves the original path
    // in the list.
    if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
      try {
        if (croppedFilePath != null && !croppedFilePath.equals("")) {
          mAppList.set(croppedPosition, croppedFilePath);
          mAdapter.notifyDataSetChanged();
        }
      } catch (Exception e2) {
      }
    }
  }

  @Override
  public void onItemDeleteAnimationFinished(View view, int position) {
    // The position the library passes counts header views, so they are subtracted to get the index
    // into mAppList.
    mAppList.remove(position - mListView.getHeaderViewsCount());

    mAdapter.notifyDataSetChanged();
  }

  /**
   * Serves rows straight from mAppList, so any change to that list must be followed by
   * notifyDataSetChanged.
   */
  BaseAdapter mAdapter = new BaseAdapter() {

    @Override
    public int getCount() {
      return mAppList.size();
    }

    @Override
    public Object getItem(int index) {
      return mAppList.get(index);
    }

    // The id is the path's hashCode, so the same path listed twice gives two rows with one id.
    @Override
    public long getItemId(int i) {
      return mAppList.get(i).hashCode();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

      CustomViewHolder holder = null;
      View view = convertView;
      //首先判断是否可以重用
      if (view == null) {
        //如果不能重用则创建一个holder，并且给view添加标签方便下次重用
        holder = new CustomViewHolder();
        // New rows are built only when there is no recycled view. The drag-handle touch listener
        // is attached once here and reads the current index from the tag set below.
        view = LayoutInflater.from(ItemDragActivity.this).inflate(R.layout.item_custom, null);
        holder.txtName = view.findViewById(R.id.txt_item_edit);
        holder.txtNum = view.findViewById(R.id.txt_item_num);
        holder.imgLogo2 = view.findViewById(R.id.img_item_edit2);
        holder.imgLogo2.setOnTouchListener(mOnTouchListener);
        view.setTag(holder);
      } else {
        //如果能重用，则直接从标签取出holder
        holder = (CustomViewHolder) view.getTag();
      }
      //获取指定位置上的数据作为数据源，绑定到View
      String file = (String) getItem(i);
      String fileName = getFileName(file);

      holder.txtName.setText(fileName);

      holder.imgLogo2.setImageDrawable(Utils.getDrawable(ItemDragActivity.this,
          R.drawable.ic_unfold_more_black_24dp));
      // The tag is refreshed on every bind because recycled rows move to other positions, and the
      // touch listener starts the drag for whatever index it holds.
      holder.imgLogo2.setTag(i);

      // Shows the 1-based position, e.g. "3:" for index 2, which reflects the list order, not
      // anything in the file name.
      holder.txtNum.setText((i + 1) + ":");
      holder.txtNum.setTag(i);

      return view;
    }

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

      @Override
      public boolean onTouch(View view, MotionEvent event) {
        //拖动按钮的tag保存了该项的索引
        Object tag = view.getTag();
        //只有触摸拖动按钮时才开始拖动item
        if (tag != null && tag instanceof Integer) {
          mListView.startDrag((Integer) tag);
        }
        // Returns false so that the touch is not consumed here and the list still gets the event.
        return false;
      }
    };

    class CustomViewHolder {
      public TextView txtNum;
      public TextView txtName;
      public ImageView imgLogo2;
    }

  };


  /**
   * Returns the list under "mListView", a different key from the "mAppList" it was read from.
   */
  @Override
  public void onBackPressed() {
    Intent i = new Intent();
    i.putStringArrayListExtra("mListView", mAppList);
    setResult(RESULT_OK, i);
    finish();
  }
}
