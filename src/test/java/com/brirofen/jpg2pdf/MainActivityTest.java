/*
 * Robolectric tests of the main convert screen. They cover adding images through the in-app
 * picker, the system pickers and a folder chooser, converting them to PDF under several settings
 * and file-name modes, the create errors, and the settings screen feeding the activity's fields. A
 * nested ContentProvider is registered under two authorities, "media" and "docs", and serves files
 * from one shared static folder. It also keeps the last inserted values, so tests can check
 * published and Save As copies. setUp clears FileProvider's static cache and recreates the storage
 * folders for each test. The helpers click buttons, answer the activity started for a result, idle
 * the main looper and poll until background conversion has shown its toast.
 */
package com.brirofen.jpg2pdf;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.*;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.*;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.*;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /** Stands in for the media provider ("media"), a document provider and Save As targets ("docs"). */
  public static class Provider extends ContentProvider {
    /**
     * The one folder that both registered instances read and write. Each query and openFile
     * resolves names here, so a file written through "media" can be read back as a plain File.
     */
    static File dir;
    /**
     * Holds the values of the latest insert, overwritten on each call, so a test can read columns
     * such as relative_path.
     */
    static ContentValues inserted;
    public boolean onCreate() { return true; }
    public String getType(Uri u) { return null; }
    public int delete(Uri u, String s, String[] a) { return 0; }
    public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    /**
     * Returns the table URI with the display name appended. A later openFile on that URI writes a
     * file of that name in dir.
     */
    public Uri insert(Uri u, ContentValues v) {
      inserted = v;
      return Uri.withAppendedPath(u, v.getAsString("_display_name"));
    }
    public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
      if (p == null) p = new String[] {"_display_name", "_size"};
      MatrixCursor c = new MatrixCursor(p);
      for (String n : u.getPath().endsWith("/children") ? dir.list() : new String[] {u.getLastPathSegment()}) {
        Object[] row = new Object[p.length];
        for (int i = 0; i < p.length; i++) row[i] = p[i].equals("_size") ? (Object) new File(dir, n).length() : n;
        c.addRow(row);
      }
      return c;
    }
    public ParcelFileDescriptor openFile(Uri u, String m) throws FileNotFoundException {
      File f = new File(dir, u.getLastPathSegment());
      // Read mode on a missing file fails with FileNotFoundException. Other modes go through
      // parseMode, and for "w" that creates and truncates the file.
      if (m.equals("r") && !f.isFile()) throw new FileNotFoundException(u.toString());
      return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(m));
    }
  }

  /**
   * Application context shared by all tests in this class.
   */
  Context app = RuntimeEnvironment.getApplication();
  SharedPreferences prefs;
  /**
   * The public Pictures folder where the in-app picker tests put their images.
   */
  File pics;

  @Before
  public void setUp() throws Exception {
    // FileProvider caches its roots statically; each test has its own storage folders.
    java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
    cache.setAccessible(true);
    ((Map<?, ?>) cache.get(null)).clear();
    prefs = PreferenceManager.getDefaultSharedPreferences(app);
    // Marks external storage as mounted, so code that checks the storage state treats the folders
    // as usable.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Provider.dir = new File(app.getCacheDir(), "provider");
    Provider.dir.mkdirs();
    // The same class is created once per authority. Both instances share the static dir, so
    // "media" inserts and "docs" reads see the same files.
    Robolectric.buildContentProvider(Provider.class).create("media");
    Robolectric.buildContentProvider(Provider.class).create("docs");
    pics = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    pics.mkdirs();
  }

  /**
   * Writes a solid-colour w by h bitmap. It is saved as PNG only when the name ends in lower-case
   * ".png", otherwise as JPEG at quality 90, so "b.PNG" below holds JPEG bytes.
   */
  static File image(File dir, String name, int w, int h) throws IOException {
    Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    b.eraseColor(Color.rgb(40, 120, 200));
    File f = new File(dir, name);
    try (OutputStream os = new FileOutputStream(f)) {
      b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, os);
    }
    return f;
  }

  /**
   * Grants both the newer image permission and the older storage permission, so the in-app picker
   * path is taken whatever the SDK level.
   */
  void grant() {
    shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
  }

  /**
   * setup drives the activity through create, start and resume, and the idle then runs the work it
   * posted.
   */
  static MainActivity start() {
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    idle();
    return a;
  }

  static void idle() { shadowOf(getMainLooper()).idle(); }

  /**
   * Polls up to 1000 times with a 10 ms sleep, about 10 seconds in all. Each round idles the main
   * looper so callbacks posted by background work can run. The final assertion fails the test if
   * the condition never held.
   */
  static void until(BooleanSupplier c) throws InterruptedException {
    for (int i = 0; i < 1000 && !c.getAsBoolean(); i++) {
      Thread.sleep(10);
      idle();
    }
    assertTrue(c.getAsBoolean());
  }

  static FragmentConvert frag(MainActivity a) {
    // Casts whatever fragment sits in the container, which fails with ClassCastException if
    // another screen is shown.
    return (FragmentConvert) a.getSupportFragmentManager().findFragmentById(R.id.container);
  }

  static <T extends View> T v(Activity a, int id) { return a.findViewById(id); }

  static String label(MainActivity a) { return ((TextView) v(a, R.id.textView1)).getText().toString(); }

  /** Clicks a button and answers, when data is given, the activity it started for a result. */
  static Intent clickAndReply(MainActivity a, int button, Intent data) {
    v(a, button).performClick();
    idle();
    // getNextStartedActivity removes the intent from the queue, so later calls see only newer
    // starts. The request is returned even when data is null, so the caller can launch the target
    // itself.
    Intent req = shadowOf(a).getNextStartedActivity();
    if (data != null) {
      shadowOf(a).receiveResult(req, Activity.RESULT_OK, data);
      idle();
    }
    return req;
  }

  /**
   * Builds the result intent the in-app picker returns: the file paths, in order, under
   * "select_result".
   */
  static Intent paths(File... files) {
    ArrayList<String> l = new ArrayList<>();
    for (File f : files) l.add(f.getPath());
    return new Intent().putStringArrayListExtra("select_result", l);
  }

  /** Clicks Create PDF, answers the name dialog when input is not null, and waits for the task's toast. */
  static void convert(MainActivity a, String input) throws Exception {
    // The count is taken before the click, so the wait ends only on a toast shown after it.
    int toasts = ShadowToast.shownToastCount();
    v(a, R.id.button3).performClick();
    idle();
    if (input != null) {
      MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
      d.getInputEditText().setText(input);
      d.getActionButton(DialogAction.POSITIVE).performClick();
    }
    // The toast alone is not enough: the progress dialog must also be closed before the next step
    // can safely start another conversion.
    until(() -> ShadowToast.shownToastCount() > toasts && !frag(a).progressDialog.isShowing());
  }

  static PdfReader pdf(File f, String pw) throws IOException {
    // The password is passed as the string's bytes in the platform charset; a null password opens
    // the file without one.
    return pw == null ? new PdfReader(f.getPath()) : new PdfReader(f.getPath(), pw.getBytes());
  }

  /**
   * Page size with rotation applied, truncated to whole points, for example "842x595" for A4
   * landscape.
   */
  static String size(PdfReader r, int page) {
    Rectangle s = r.getPageSizeWithRotation(page);
    return (int) s.getWidth() + "x" + (int) s.getHeight();
  }

  /**
   * Takes the first XObject in the page's resources and returns its /Filter: FlateDecode for a
   * lossless image, DCTDecode for JPEG. This relies on each page holding exactly one image.
   */
  static PdfName filter(PdfReader r, int page) {
    PdfDictionary xo = r.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
    return ((PdfDictionary) PdfReader.getPdfObject(xo.get(xo.getKeys().iterator().next()))).getAsName(PdfName.FILTER);
  }

  /**
   * Finds the file whose name is timestamped or random by pattern, asserting that exactly one file
   * matches.
   */
  static File only(File dir, String regex) {
    File[] l = dir.listFiles((d, n) -> n.matches(regex));
    assertEquals(1, l.length);
    return l[0];
  }

  @Test
  @Config(qualifiers = "w360dp-h800dp-xxhdpi")
  public void opensOnConvertScreen() throws Exception {
    MainActivity a = start();
    assertNotNull(frag(a));
    assertEquals(app.getString(R.string.label_no_file), label(a));
    assertTrue(((ViewGroup) v(a, R.id.ad_view_container)).getChildAt(0) instanceof com.google.android.gms.ads.AdView);
    // With no permission granted yet, the first permission request on start asks only for
    // READ_MEDIA_IMAGES.
    assertArrayEquals(new String[] {Manifest.permission.READ_MEDIA_IMAGES}, shadowOf(a).getLastRequestedPermission().requestedPermissions);

    // Draws the laid-out screen at 1080x2400 and saves it under target/convert-screen.png in the
    // working directory. Nothing is asserted on the image.
    View decor = a.getWindow().getDecorView();
    decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
    decor.layout(0, 0, 1080, 2400);
    Bitmap shot = Bitmap.createBitmap(1080, 2400, Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(shot));
    File png = new File(System.getProperty("user.dir"), "target/convert-screen.png");
    png.getParentFile().mkdirs();
    try (OutputStream os = new FileOutputStream(png)) {
      shot.compress(Bitmap.CompressFormat.PNG, 100, os);
    }

    // commit writes synchronously, so the activity started next already reads zh-rCN together with
    // the changed flag.
    prefs.edit().putString("languagePref", "zh-rCN").putString("languageChangedPre", "1").commit();
    assertEquals(Locale.SIMPLIFIED_CHINESE, start().getResources().getConfiguration().locale);
  }

  @Test
  public void inAppPickerAddsTwoFilesAndRemoveClears() throws Exception {
    grant();
    File x = image(pics, "a.jpg", 10, 10), y = image(pics, "b.png", 10, 10);
    MainActivity a = start();
    Intent req = clickAndReply(a, R.id.button1, null);
    // Starts the picker with the exact intent the main screen sent, so it receives the same
    // extras.
    MultiImageSelectorActivity p = Robolectric.buildActivity(MultiImageSelectorActivity.class, req).setup().get();
    idle();
    // The picker's list is taken as the first child of its content view; the two clicks select its
    // first two rows in order.
    ListView list = (ListView) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0);
    for (int i = 0; i < 2; i++) list.performItemClick(list.getChildAt(i), i, i);
    // The menu item with id Menu.FIRST submits the selection and sets the picker's result.
    shadowOf(p).clickMenuItem(Menu.FIRST);
    // Forwards the picker's own result code and intent, as the system would on finish.
    shadowOf(a).receiveResult(req, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    idle();
    // Paths keep the click order.
    assertEquals(Arrays.asList(x.getPath(), y.getPath()), frag(a).imagesUri);
    assertEquals(app.getString(R.string.label_multiple_file, 2), label(a));
    assertTrue(v(a, R.id.button2).isEnabled() && v(a, R.id.button5).isEnabled());
    // button5 clears the list and, with nothing chosen, disables itself and button2 again.
    v(a, R.id.button5).performClick();
    assertEquals(app.getString(R.string.label_no_file), label(a));
    assertFalse(v(a, R.id.button2).isEnabled() || v(a, R.id.button5).isEnabled() || !frag(a).imagesUri.isEmpty());
  }

  @Test
  public void withoutPermissionSystemPickersAddContentUris() throws Exception {
    // No permission is granted here, so button1 falls back to the system content picker.
    MainActivity a = start();
    // A single pick comes back as the intent's data URI.
    Intent get = clickAndReply(a, R.id.button1, new Intent().setData(Uri.parse("content://docs/one.jpg")));
    assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
    assertEquals(app.getString(R.string.label_one_file), label(a));
    // Several picks come back as ClipData, one URI per item, here two more files.
    ClipData clip = ClipData.newRawUri("", Uri.parse("content://docs/two.jpg"));
    clip.addItem(new ClipData.Item(Uri.parse("content://docs/three.png")));
    Intent many = new Intent();
    many.setClipData(clip);
    clickAndReply(a, R.id.button1, many);
    image(Provider.dir, "x.jpg", 10, 10);
    image(Provider.dir, "y.png", 10, 10);
    new File(Provider.dir, "n.txt").createNewFile();
    // The tree picker's URI is listed through the provider's "/children" query. Of x.jpg, y.png
    // and n.txt only the two images become document URIs under the tree.
    Intent tree = clickAndReply(a, R.id.button4, new Intent().setData(Uri.parse("content://docs/tree/root")));
    assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, tree.getAction());
    List<String> got = new ArrayList<>(frag(a).imagesUri);
    assertEquals(Arrays.asList("content://docs/one.jpg", "content://docs/two.jpg", "content://docs/three.png"), got.subList(0, 3));
    // Only the tree's files are sorted: the order of dir.list is unspecified, while the first
    // three keep their pick order.
    Collections.sort(got = got.subList(3, got.size()));
    assertEquals(Arrays.asList("content://docs/tree/root/document/x.jpg", "content://docs/tree/root/document/y.png"), got);
    assertEquals(app.getString(R.string.label_multiple_file, 5), label(a));
    assertTrue(frag(a).isScopedStorage);
  }

  @Test
  public void folderChooserAddsItsImages() throws Exception {
    grant();
    File dir = new File(Environment.getExternalStorageDirectory(), "scans");
    dir.mkdirs();
    image(dir, "a.jpg", 10, 10);
    // An upper-case extension still counts as an image, while notes.txt is left out.
    image(dir, "b.PNG", 10, 10);
    new File(dir, "notes.txt").createNewFile();
    MainActivity a = start();
    v(a, R.id.button4).performClick();
    idle();
    MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
    RecyclerView list = d.getRecyclerView();
    // Clicks the row titled "scans" in the chooser's list to enter that folder, then the positive
    // button picks it.
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      if (((TextView) row.findViewById(R.id.md_title)).getText().toString().equals("scans")) row.performClick();
    }
    idle();
    d.getActionButton(DialogAction.POSITIVE).performClick();
    idle();
    List<String> got = new ArrayList<>(frag(a).imagesUri);
    Collections.sort(got);
    assertEquals(Arrays.asList(new File(dir, "a.jpg").getPath(), new File(dir, "b.PNG").getPath()), got);
    assertEquals(app.getString(R.string.label_multiple_file, 2), label(a));
  }

  @Test
  public void convertsThroughCreatePdf() throws Exception {
    grant();
    File jpg = image(pics, "photo.jpg", 200, 100), png = image(pics, "b.png", 50, 80);
    // Mode "0" names the PDF after the first image. The "Scans" subfolder becomes relative_path
    // "Download/Scans" in the published copy.
    prefs.edit().putString("settings_list", "0").putString("settings_subfolder", "Scans").commit();
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity a = c.get();
    idle();
    // Conversions are written into the app's external files folder.
    File out = a.getExternalFilesDir(null);
    clickAndReply(a, R.id.button1, paths(jpg, png));
    // Fit Image, first image's name, published to Downloads/Scans, opened
    convert(a, null);
    File f = new File(out, "photo.pdf"), pub = new File(Provider.dir, "photo.pdf");
    PdfReader r = pdf(f, null);
    assertEquals(2, r.getNumberOfPages());
    // Fit Image makes each page the image's pixel size: 200x100 for the JPEG and 50x80 for the
    // PNG.
    assertEquals("200x100", size(r, 1));
    assertEquals("50x80", size(r, 2));
    // Uncompressed, the PNG is embedded losslessly with FlateDecode.
    assertEquals(PdfName.FLATEDECODE, filter(r, 2));
    // Publishing runs after the toast, so the test waits until the copy reaches the output's
    // length before comparing bytes.
    until(() -> pub.length() == f.length());
    assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(pub.toPath()));
    assertEquals("Download/Scans", Provider.inserted.getAsString("relative_path"));
    Intent view = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("application/pdf", view.getType());
    assertTrue(view.getData().toString().endsWith("/photo.pdf"));

    // A4 landscape, compressed (PNG re-encoded as JPEG), password, date and time, not opened
    prefs.edit().putString("settings_list", "1").putBoolean("settings_switch2", false).commit();
    Spinner spinner = v(a, R.id.spinner1);
    // Spinner entry 2 is A4, giving 842x595 points in landscape.
    spinner.setSelection(2);
    idle();
    v(a, R.id.orientation_landscape).performClick();
    v(a, R.id.switch1).performClick();
    v(a, R.id.switch2).performClick();
    ((EditText) v(a, R.id.editText3)).setText("pw");
    convert(a, null);
    // The name is the first image's base name plus 8 digits, an underscore and 6 digits.
    File g = only(out, "photo_\\d{8}_\\d{6}\\.pdf");
    // Opening without the password must fail, which proves the file is encrypted.
    assertThrows(BadPasswordException.class, () -> pdf(g, null));
    r = pdf(g, "pw");
    assertEquals("842x595", size(r, 1));
    assertEquals("842x595", size(r, 2));
    // With compression on, the PNG page is re-encoded as JPEG, so its filter becomes DCTDecode.
    assertEquals(PdfName.DCTDECODE, filter(r, 2));
    // Nothing was started, because opening after conversion is off.
    assertNull(shadowOf(a).peekNextStartedActivity());

    // custom "W H", portrait, random number
    prefs.edit().putString("settings_list", "2").commit();
    // Spinner entry 1 takes a custom size from editText1 as width and height separated by a space.
    spinner.setSelection(1);
    idle();
    ((EditText) v(a, R.id.editText1)).setText("300 400");
    v(a, R.id.orientation_portrait).performClick();
    // The second click on switch2 turns it back off, and the file below opens with no password.
    v(a, R.id.switch2).performClick();
    convert(a, null);
    // Mode "2" appends six random digits. Page 2, the PNG, is 300x400 in portrait.
    assertEquals("300x400", size(pdf(only(out, "photo_\\d{6}\\.pdf"), null), 2));

    // ask each time: A4 portrait, ".pdf" kept or added, empty refused
    prefs.edit().putString("settings_list", "3").commit();
    spinner.setSelection(2);
    idle();
    convert(a, "Scan.PDF");
    assertEquals("595x842", size(pdf(new File(out, "Scan.PDF"), null), 1));
    convert(a, "rep");
    assertTrue(new File(out, "rep.pdf").exists());
    v(a, R.id.button3).performClick();
    idle();
    MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
    // The dialog is prefilled with the first image's name plus ".pdf", and clearing it disables
    // the positive button.
    assertEquals("photo.pdf", d.getInputEditText().getText().toString());
    d.getInputEditText().setText("");
    assertFalse(d.getActionButton(DialogAction.POSITIVE).isEnabled());
    d.dismiss();

    // Save As: copied to the chosen document, then opened
    prefs.edit().putString("settings_list", "2").putBoolean("settings_switch3", true).putBoolean("settings_switch2", true).commit();
    v(a, R.id.button3).performClick();
    until(() -> shadowOf(a).peekNextStartedActivity() != null);
    Intent save = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
    // EXTRA_TITLE carries the name without ".pdf", so h is the file the conversion wrote to out.
    File h = new File(out, save.getStringExtra(Intent.EXTRA_TITLE) + ".pdf");
    // the activity is recreated while the picker is open
    int code = shadowOf(a).getNextStartedActivityForResult().requestCode;
    MainActivity b = c.recreate().get();
    // The picker's answer goes to the recreated activity b, not to a. The provider then writes the
    // copy as saved.pdf in its folder.
    shadowOf(b).callOnActivityResult(code, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/saved.pdf")));
    idle();
    assertArrayEquals(Files.readAllBytes(h.toPath()), Files.readAllBytes(new File(Provider.dir, "saved.pdf").toPath()));
    assertEquals(Intent.ACTION_VIEW, shadowOf(b).getNextStartedActivity().getAction());
  }

  @Test
  public void createPdfErrorPaths() throws Exception {
    grant();
    File jpg = image(pics, "photo.jpg", 20, 10);
    prefs.edit().putString("settings_list", "0").commit();
    MainActivity a = start();
    // With no images chosen, Create PDF only shows the no-file toast.
    v(a, R.id.button3).performClick();
    assertEquals(app.getString(R.string.message_no_file_chosen), ShadowToast.getTextOfLatestToast());
    clickAndReply(a, R.id.button1, paths(jpg));
    File f = new File(a.getExternalFilesDir(null), "photo.pdf");
    // A file with the target name and known bytes lets the test check that nothing is overwritten
    // while overwriting is off.
    Files.write(f.toPath(), "old".getBytes());
    v(a, R.id.button3).performClick();
    idle();
    assertEquals(app.getString(R.string.message_there_is_file_with_same_filename), ShadowToast.getTextOfLatestToast());
    assertFalse(frag(a).progressDialog.isShowing());
    assertEquals("old", new String(Files.readAllBytes(f.toPath())));
    // settings_switch allows overwriting, so the same conversion now replaces "old" with a
    // one-page PDF.
    prefs.edit().putBoolean("settings_switch", true).commit();
    convert(a, null);
    assertEquals(1, pdf(f, null).getNumberOfPages());
    // a target that cannot be deleted stops the conversion and closes the progress dialog
    f.delete();
    // A non-empty folder at the target path cannot be deleted, which forces the overwrite to fail.
    new File(f, "x").mkdirs();
    v(a, R.id.button3).performClick();
    idle();
    assertEquals(app.getString(R.string.message_failed_to_overwrite), ShadowToast.getTextOfLatestToast());
    assertFalse(frag(a).progressDialog.isShowing());
  }

  @Test
  public void settingsScreenFeedsGetPreference() throws Exception {
    MainActivity a = start();
    // The output-files menu item starts OutputFileActivityAfterQ here.
    shadowOf(a).clickMenuItem(R.id.menu_output_files);
    assertEquals(OutputFileActivityAfterQ.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    shadowOf(a).clickMenuItem(R.id.menu_settings);
    ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class, shadowOf(a).getNextStartedActivity()).setup();
    // The preference screen is the fragment placed in the content view; editing it writes straight
    // to the default preferences.
    PreferenceFragment pf = (PreferenceFragment) c.get().getFragmentManager().findFragmentById(android.R.id.content);
    ((EditTextPreference) pf.findPreference("settings_text")).setText("/x/out/");
    ((EditTextPreference) pf.findPreference("settings_subfolder")).setText("Mine");
    ((ListPreference) pf.findPreference("settings_list")).setValue("2");
    // Each switch is flipped from its current state. The expected true, false, true means they
    // started unchecked, checked, unchecked.
    for (String k : new String[] {"settings_switch", "settings_switch2", "settings_switch3"}) {
      SwitchPreference sp = (SwitchPreference) pf.findPreference(k);
      sp.setChecked(!sp.isChecked());
    }
    // getPreference reads the stored values into the activity's fields, which the next assertion
    // compares in order.
    a.getPreference();
    assertEquals(Arrays.asList("/x/out/", "Mine", "2", true, false, true),
        Arrays.asList(a.settingText1, a.subFolder, a.settingList1, a.settingSwith, a.settingSwith2, a.settingSwith3));
    SettingsActivity old = c.get();
    ((ListPreference) pf.findPreference("languagePref")).setValue("zh-rCN");
    idle();
    assertEquals("1", prefs.getString("languageChangedPre", "0"));
    assertNotSame(old, c.get());
    assertEquals(Locale.SIMPLIFIED_CHINESE, c.get().getResources().getConfiguration().locale);
    // the convert screen, opened again from the launcher, shows the Chinese strings
    MainActivity b = start();
    assertEquals("选择图片 生成 PDF 未选择文件",
        ((TextView) v(b, R.id.button1)).getText() + " " + ((TextView) v(b, R.id.button3)).getText() + " " + label(b));
  }
}
