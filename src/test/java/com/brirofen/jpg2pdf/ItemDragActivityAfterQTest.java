/*
 * Robolectric tests that drive ItemDragActivity and ItemDragActivityAfterQ through real clicks and
 * touch events. The first test feeds three content URIs from a local provider through
 * MainActivity's picker into the AfterQ screen. It checks the row names, the view intent, the
 * sorts, a drag, a delete and a crop, then the list returned to the convert screen and the
 * resulting two-page PDF. The second test checks the same sorts and the crop for plain file paths.
 * Helpers click the sort menu items, swipe rows, and answer the crop request by writing its output
 * image themselves.
 */
package com.brirofen.jpg2pdf;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.system.Os;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.itextpdf.text.pdf.PdfReader;
import com.yalantis.ucrop.UCrop;
import java.io.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ItemDragActivityAfterQTest {
  static final String[] NAMES = {"a2.png", "c1.jpg", "b3.png"};
  /**
   * SIZES and DATES belong to NAMES by index, and each key gives a different ascending order: by
   * name 021, by date 120, by size 201, by number 102.
   */
  static final long[] SIZES = {200, 300, 100}, DATES = {3000, 1000, 2000};
  /**
   * The ids are in the order of the sort codes, so the first digit of a step picks its id.
   */
  static final int[] SORTS = {R.id.menu_sortByNameASC, R.id.menu_sortByNameDESC, R.id.menu_sortByDateASC,
      R.id.menu_sortByDateDESC, R.id.menu_sortBySizeASC, R.id.menu_sortBySizeDESC, R.id.menu_sortByNumberASC,
      R.id.menu_sortByNumberDESC};
  Context app = RuntimeEnvironment.getApplication();

  /** The document provider: NAMES[i] at content://docs.test/i, its image in the cache dir. */
  public static class Docs extends ContentProvider {
    public boolean onCreate() { return true; }
    public String getType(Uri u) { return "image/*"; }
    public Uri insert(Uri u, ContentValues v) { return null; }
    public int delete(Uri u, String s, String[] a) { return 0; }
    public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
      int i = Integer.parseInt(u.getLastPathSegment());
      // A null projection gets the three default columns. Any column that is neither the name nor
      // the size is filled with the date.
      MatrixCursor c = new MatrixCursor(p != null ? p : new String[] {"_display_name", "_size", "last_modified"});
      Object[] row = new Object[c.getColumnCount()];
      for (int k = 0; k < row.length; k++) {
        String n = c.getColumnName(k);
        row[k] = n.equals("_display_name") ? NAMES[i] : n.equals("_size") ? SIZES[i] : DATES[i];
      }
      c.addRow(row);
      return c;
    }
    public ParcelFileDescriptor openFile(Uri u, String m) throws FileNotFoundException {
      // This opens the image the test wrote into the cache dir under the entry's name.
      return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), NAMES[Integer.parseInt(u.getLastPathSegment())]), ParcelFileDescriptor.MODE_READ_ONLY);
    }
  }

  /** Robolectric's Os.dup gives null, which ExifInterface(FileDescriptor) would then read from. */
  @Implements(Os.class)
  public static class DupShadow {
    @Implementation
    protected static FileDescriptor dup(FileDescriptor fd) { return fd; }
  }

  /**
   * Clicks and touches post their work to the paused main looper, and idle runs it before the next
   * check.
   */
  static void idle() { shadowOf(getMainLooper()).idle(); }

  static void image(File f, int width) throws IOException {
    try (OutputStream os = new FileOutputStream(f)) {
      // Each image is 10 pixels high with the given width, so the PDF page widths identify which
      // image a page holds. A name ending in .png gets PNG and any other name gets JPEG.
      Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888).compress(f.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, os);
    }
  }

  /** The list as indexes into items, e.g. "201". */
  static String order(List<String> list, List<String> items) {
    // For example, the list [c, a] with items [a, b, c] gives "20". An entry that is not in items
    // adds "-1".
    String s = "";
    for (String e : list) s += items.indexOf(e);
    return s;
  }

  /** Clicks each sort of the steps "code:order ..." in turn and checks the order it gives. */
  static void sorts(ItemDragActivity a, List<String> items, String steps) {
    for (String step : steps.split(" ")) {
      // The step "4:201" clicks SORTS[4], size ascending. The assertion compares the whole step,
      // so a failure shows the expected and actual orders side by side.
      shadowOf(a).clickMenuItem(SORTS[step.charAt(0) - '0']);
      assertEquals(step, step.charAt(0) + ":" + order(a.mAppList, items));
    }
  }

  /** A copy as the intent would arrive in another activity, its lists not shared. */
  static Intent parcel(Intent i) {
    Parcel p = Parcel.obtain();
    i.writeToParcel(p, 0);
    // The parcel is rewound to the start before it is read back.
    p.setDataPosition(0);
    return Intent.CREATOR.createFromParcel(p);
  }

  static void touch(View v, int action, float x, float y) {
    // The down time, event time and meta state are all 0.
    v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    idle();
  }

  static float midY(ListView lv, int row) {
    View v = lv.getChildAt(row);
    // This is the row's vertical centre in the list's coordinates.
    return v.getTop() + v.getHeight() / 2f;
  }

  /** Swipes the row right to left and taps the slide menu's button. */
  static void slideTap(ListView lv, int row, int button) {
    // The swipe starts 5 pixels from the right edge and moves 100 pixels left, which opens the
    // row's slide menu.
    float y = midY(lv, row), x = lv.getWidth() - 5;
    touch(lv, MotionEvent.ACTION_DOWN, x, y);
    touch(lv, MotionEvent.ACTION_MOVE, x - 100, y);
    touch(lv, MotionEvent.ACTION_UP, x - 100, y);
    ((ViewGroup) ((ViewGroup) lv.getChildAt(row)).getChildAt(2)).getChildAt(button).performClick();
    idle();
  }

  /** Answers the crop screen that a slide-menu crop of the row starts; returns its output file. */
  static File crop(ItemDragActivity a, int row, int width) throws IOException {
    // Button 1 of the slide menu is the crop that ItemDragActivityAfterQ.onMenuItemClick handles.
    slideTap((ListView) a.findViewById(R.id.lv_edit), row, 1);
    Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
    // The test takes the destination the activity chose from the uCrop request and writes a
    // cropped image of the given width there itself.
    File out = new File(((Uri) req.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)).getPath());
    image(out, width);
    shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(out)));
    return out;
  }

  @Test
  @Config(shadows = DupShadow.class)
  public void reorderContentUrisFromConvertScreen() throws Exception {
    // Registers the provider under the authority the URIs use.
    Robolectric.buildContentProvider(Docs.class).create("docs.test");
    List<String> uris = new ArrayList<>();
    for (int i = 0; i < 3; i++) {
      // The images are 30, 40 and 50 pixels wide for a2, c1 and b3.
      image(new File(app.getCacheDir(), NAMES[i]), 30 + 10 * i);
      uris.add("content://docs.test/" + i);
    }
    ClipData clip = ClipData.newRawUri("", Uri.parse(uris.get(0)));
    for (int i = 1; i < 3; i++) clip.addItem(new ClipData.Item(Uri.parse(uris.get(i))));
    // Naming mode "0" keeps the first image's name with no suffix, which makes the output b3.pdf.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putString("settings_list", "0").commit();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(R.id.button1).performClick();
    Intent req = shadowOf(main).getNextStartedActivityForResult().intent;
    Intent picked = new Intent();
    picked.setClipData(clip);
    shadowOf(main).receiveResult(req, Activity.RESULT_OK, picked);
    // Button 2 opens the reorder screen. Its intent is parcelled so that the screen gets its own
    // list.
    main.findViewById(R.id.button2).performClick();
    Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
    ItemDragActivityAfterQ a = Robolectric.buildActivity(ItemDragActivityAfterQ.class, parcel(open)).setup().get();
    idle();
    ListView lv = a.findViewById(R.id.lv_edit);
    for (int i = 0; i < 3; i++) {
      assertEquals(NAMES[i], ((TextView) lv.getChildAt(i).findViewById(R.id.txt_item_edit)).getText().toString());
    }
    // A click on row 1 opens that entry's URI with a read grant.
    lv.performItemClick(lv.getChildAt(1), 1, 0);
    Intent view = shadowOf(a).getNextStartedActivity();
    assertEquals(uris.get(1), view.getDataString());
    assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

    // Name descending gives 120, size ascending 201, date descending 021, and number ascending
    // 102.
    sorts(a, uris, "1:120 4:201 3:021 6:102");
    idle();
    View handle = lv.getChildAt(2).findViewById(R.id.img_item_edit2);
    Rect r = new Rect();
    handle.getDrawingRect(r);
    lv.offsetDescendantRectToMyCoords(handle, r);
    float x = r.centerX();
    // The row 2 handle (item 2) is dragged to the top, so "102" becomes "210".
    touch(lv, MotionEvent.ACTION_DOWN, x, midY(lv, 2));
    touch(lv, MotionEvent.ACTION_MOVE, x, midY(lv, 0));
    touch(lv, MotionEvent.ACTION_UP, x, midY(lv, 0));
    assertEquals("210", order(a.mAppList, uris));
    // Button 0 deletes row 1, item 1.
    slideTap(lv, 1, 0);
    assertEquals("20", order(a.mAppList, uris));
    // The crop lands in the files dir because the external storage state is not set to mounted in
    // this test.
    File cropped = crop(a, 1, 20);
    assertEquals(new File(app.getFilesDir(), "a2_cropped.jpg"), cropped);
    uris.add(Uri.fromFile(cropped).toString());
    assertEquals("23", order(a.mAppList, uris));
    // the cropped file:// entry shows its own name and sorts by its own date
    idle();
    assertEquals("a2_cropped.jpg", ((TextView) lv.getChildAt(1).findViewById(R.id.txt_item_edit)).getText().toString());
    // The cropped file's modification time is later than b3's date of 2000, so date descending
    // puts it first.
    sorts(a, uris, "3:32 2:23");

    a.onBackPressed();
    // Back returns the list as the result, and the test delivers a parcelled copy of it to
    // MainActivity.
    shadowOf(main).receiveResult(open, Activity.RESULT_OK, parcel(shadowOf(a).getResultIntent()));
    idle();
    FragmentConvert f = (FragmentConvert) main.getSupportFragmentManager().findFragmentById(R.id.container);
    assertEquals("23", order(f.imagesUri, uris));
    // AsyncTasks run inline, so the conversion finishes within the click.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    main.findViewById(R.id.button3).performClick();
    idle();
    PdfReader pdf = new PdfReader(new File(app.getFilesDir(), "b3.pdf").getPath());
    assertEquals(2, pdf.getNumberOfPages());
    // The page widths match the images: 50 for b3 and 20 for the crop.
    assertEquals(50, pdf.getPageSize(1).getWidth(), 0);
    assertEquals(20, pdf.getPageSize(2).getWidth(), 0);
  }

  @Test
  public void sortsAndCropOfFilePaths() throws Exception {
    File dir = new File(app.getFilesDir(), "pics");
    dir.mkdirs();
    String[] names = {"a10.jpg", "b9.jpg", "c100.jpg"};
    // By name the order is 012, by size 210, by date 021, and by number (10, 9, 100) 102.
    long[] dates = {1000000, 3000000, 2000000};
    ArrayList<String> paths = new ArrayList<>();
    for (int i = 0; i < 3; i++) {
      File f = new File(dir, names[i]);
      try (OutputStream os = new FileOutputStream(f)) {
        // The files hold 3, 2 and 1 zero bytes.
        os.write(new byte[3 - i]);
      }
      f.setLastModified(dates[i]);
      paths.add(f.getPath());
    }
    // The starting order is "201", so the first sort already moves the entries.
    ArrayList<String> start = new ArrayList<>(Arrays.asList(paths.get(2), paths.get(0), paths.get(1)));
    ItemDragActivity a = Robolectric.buildActivity(ItemDragActivity.class,
        new Intent(app, ItemDragActivity.class).putStringArrayListExtra("mAppList", start)).setup().get();
    sorts(a, paths, "0:012 4:210 2:021 1:210 6:102 3:120 7:201 5:012");
    idle();
    // With external storage mounted, the crop goes to the external files dir.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    File cropped = crop(a, 0, 20);
    assertEquals(new File(a.getExternalFilesDir(null), "a10_cropped.jpg"), cropped);
    // A crop of a path entry puts the output's plain path in place of the entry.
    assertEquals(cropped.getPath(), a.mAppList.get(0));
  }
}
