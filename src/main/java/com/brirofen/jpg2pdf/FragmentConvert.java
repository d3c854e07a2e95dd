/*
 * Lets the user pick images, set page size, orientation, JPEG compression and an optional
 * password, then builds a PDF from them on a background task and opens or publishes the result.
 * Images arrive either as file paths from a multi-image selector or as content URI strings from
 * system pickers. isScopedStorage records which kind is held, and it picks both the reorder screen
 * and which of the two AsyncTask classes reads the sources. createPdf copies the widget and
 * settings values into fields and works out the output path, may ask for a file name, then hands
 * off to createPdfSecondStep, which starts a task that reads only those fields. Each task's
 * onPostExecute opens the PDF, copies it into Downloads, or launches a Save As picker whose result
 * onActivityResult copies.
 */
package com.brirofen.jpg2pdf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.method.KeyListener;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.nereo.multi_image_selector.MultiImageSelector;

public class FragmentConvert extends Fragment {
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, and its
	 * REQUEST_IMAGE_BY_TEDPICK case does nothing.
	 */
	private static final int REQUEST_CHANGE_POSITION = 14;//change position
	private static final int REQUEST_IMAGE_BY_TEDPICK = 13;
	private static final int FILE_CHOOSER_AFTER_Q_REQUEST_CODE = 17;
	private static final int CHOOSER_FOLDER_ANDROID_Q_CODE = 18;
	private static final int REQUEST_FILE_SAVE_AS = 15;

	private static final int REQUEST_IMAGE = 2;
	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private Button button5;
	private EditText edittext1;
	private EditText edittext2;
	private EditText edittext3;
	private Spinner spinner1;
	private TextView textview1;
	private Switch switch1;
	private Switch switch2;
	private RadioGroup selectOrientation;
	/**
	 * Original key listener of edittext1, kept so the size field can be made read-only by setting
	 * a null listener and made editable again when the spinner selects the custom entry.
	 */
	KeyListener sizeKeyListener;
	View view;
	public String targetFile;
	public String sourceFile;
	/**
	 * Stem of the first image's name, set in createPdf and passed to activity.createFileNameEx to
	 * propose the PDF name.
	 */
	public String sourceFileNoEx;
	/**
	 * Output location the tasks write to: a directory during createPdf, then that directory plus
	 * the file name, and restored from saved state so a late Save As result can open the file.
	 */
	String path;
	/**
	 * Image being added, reused for every source by the background tasks.
	 */
	Image image;
	String filename;
	/**
	 * Chosen page size: a value from R.array.pdfsize, the typed text for the custom entry, or "Fit
	 * Image", which gives each page its own image's size.
	 */
	String pdfPageSize;
	/**
	 * Fixed page rectangle used outside Fit Image mode, rotated in createPdf for landscape.
	 */
	Rectangle pdfPageRect;
	/**
	 * Margins passed to every Document; they stay 0 here, so an image placed at (0,0) starts at
	 * the page corner.
	 */
	Integer pdfPageMargin1 = 0;
	Integer pdfPageMargin2 = 0;
	Integer pdfPageMargin3 = 0;
	Integer pdfPageMargin4 = 0;
	/**
	 * JPEG quality as text, parsed with Integer.parseInt in the tasks; createPdf sets it to the
	 * field value, to 80 when the field is empty, or to 100 when compression is off.
	 */
	String imageCompressNumber;
	Boolean imageCompressBoolean = false;
	Boolean passwordProtection = false;
	String passwordString;
	/**
	 * True when the portrait radio button is checked; false makes createPdf rotate pdfPageRect.
	 */
	boolean isPortraint;
	/**
	 * Ordered sources to convert: file paths while isScopedStorage is false, content URI strings
	 * while it is true.
	 */
	public ArrayList<String> imagesUri;
	/**
	 * Mirror of the selection, handed back to the selector as its preselection and used for the
	 * multi-file count label.
	 */
	ArrayList<String> mSelectPath;
	/**
	 * True while the spinner is on position 1, the one entry whose size is typed into edittext1.
	 */
	Boolean pdfCustomSizeBoolean;
	/**
	 * Set per image when the name ends in webp, avif, heic, heif or .bmp; such a file is decoded
	 * into a Bitmap and re-encoded as JPEG instead of being given to Image.getInstance directly.
	 */
	Boolean imageWebpBoolean = false;
	private FrameLayout adContainerView;
	private AdView adView;
	public ProgressDialog progressDialog;
	/**
	 * Subfolder under Downloads for the published copy; createPdf replaces it with
	 * activity.subFolder on R and above or in scoped mode.
	 */
	String pathSub = "PDF";
	/**
	 * Progress maximum, set to the image count before each run.
	 */
	int maxProgress = 100;
	private AdView mAdView;
	/**
	 * Copies of the activity's settingSwith2, settingSwith3 and settingList1 taken in createPdf:
	 * the first makes the PDF open after conversion, the second sends it through Save As, and list
	 * value "3" with the second off brings up the naming dialog.
	 */
	Boolean parentSettingSwith2 = true;
	Boolean parentSettingSwith3 = false;
	String parentSettingList1 = "3";
	/**
	 * Output directory and proposed file name kept apart so the naming dialog can rebuild path
	 * from what the user types.
	 */
	String uncertainPath;
	String uncertainFilename;
	LayoutInflater publicInFlater;
	/**
	 * Bare file name of the PDF, used as the published display name, as the Save As title, and as
	 * the name looked up in app storage when copying.
	 */
	String fileOpenAfterConversion;

	/**
	 * True once the sources come from a system picker as content URIs; it selects
	 * creatingPDFAfterQ and ItemDragActivityAfterQ, and goes back to false on clearing or on a
	 * selector result.
	 */
	Boolean isScopedStorage = false;
	/**
	 * Strips the text after the last dot: "scan.pdf" gives "scan" and "a.b.pdf" gives "a.b"; a
	 * name without a dot is returned whole, and null or empty gives "PDF_" plus
	 * MainActivity.createRandom(true, 10).
	 */
	public String getSaveAsTitle(String filePath) {
		if ((filePath != null) && (filePath.length() > 0)) {
			int dot = filePath.lastIndexOf('.');
			if ((dot > -1) && (dot < (filePath.length()))) {
				return filePath.substring(0, dot);
			}
		} else {
			return "PDF_"+MainActivity.createRandom(true,10);
		}
		return filePath;
	}

	/**
	 * Opens the system create-document picker for a PDF titled with filenamStr minus its
	 * extension; the chosen URI returns as REQUEST_FILE_SAVE_AS, and onActivityResult copies the
	 * private PDF into it.
	 */
	void saveAs(String filenamStr) {
		Intent fileSaveIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		fileSaveIntent.addCategory(Intent.CATEGORY_OPENABLE);
		fileSaveIntent.setType("application/pdf");
		fileSaveIntent.putExtra(Intent.EXTRA_TITLE, getSaveAsTitle(filenamStr));
		startActivityForResult(fileSaveIntent, REQUEST_FILE_SAVE_AS);
	}

	/**
	 * Looks up the DISPLAY_NAME column of a content URI through the ContentResolver. A null
	 * cursor, an empty result or any Throwable leaves the default "unknown_file_name.jpg", so a
	 * caller gets null back only if the provider reports a null name.
	 */
	public String getFileNameFromUri(String mCurrentPath) {

		String fileName = "unknown_file_name.jpg";
		try {
			Uri uri = Uri.parse(mCurrentPath);

			Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				fileName = cursor.getString(columnIndex);
			}
			cursor.close();
		} catch (Throwable ignored) {
		}
		return fileName;
	}
	/**
	 * The size has to be set on the AdView before loadAd is called, so getAdSize runs first.
	 */
	private void loadBanner(){
		AdRequest adRequest = new AdRequest.Builder().build();
		AdSize adSize = getAdSize();
		adView.setAdSize(adSize);
		adView.loadAd(adRequest);
	}
	/**
	 * Turns the display width from pixels into dp for the adaptive banner: 1080 px at density 2.75
	 * is 392.7, which the int cast makes 392 dp.
	 */
	private AdSize getAdSize() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density = outMetrics.density;
		float adWidthPixels = outMetrics.widthPixels;
		int adWidth = (int) (adWidthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
	}
	/**
	 * Returns the text between the last slash and the last dot, so "/DCIM/img.01.jpg" gives
	 * "img.01". When either mark is missing, or the last dot comes before the last slash as in
	 * "/dir.x/file", a random "IMG_" name is returned instead.
	 */
	public String getFileName(String filepath) {
		if ((filepath != null) && (filepath.length() > 0)) {
			int dot = filepath.lastIndexOf("/");
			int resolutiondot = filepath.lastIndexOf(".");
			if ((dot != -1) && (resolutiondot != -1)) {
				if (resolutiondot > dot)
					return filepath.substring(dot+1, resolutiondot);
				else
					return "IMG_"+MainActivity.createRandom(true,10);
			} else {
				return "IMG_"+MainActivity.createRandom(true,10);
			}
		} else {
			return "IMG_"+MainActivity.createRandom(true,10);
		}
	}

	/**
	 * Same rule as getSaveAsTitle, with an "IMG_" prefix for null or empty input; createPdf runs
	 * it on names that may still carry an extension, such as a provider display name.
	 */
	public static String getFileNameNoEx(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length()))) {
				return filename.substring(0, dot);
			}
		} else {
			return "IMG_"+MainActivity.createRandom(true,10);
		}
		return filename;
	}
	/**
	 * Gives false for a missing file and also when checking throws, as with a null path.
	 */
	public boolean isFileExists(String fileAbsolutePath) {

		try {
			File newFilePath = new File(fileAbsolutePath);
			if (!newFilePath.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	/**
	 * File.mkdir creates only the last directory level, so a missing parent makes this return
	 * false; true means the folder already existed or was just made. createPdf ignores the result.
	 */
	boolean isFolderExists(String strFolder)
	{
		File file = new File(strFolder);
		if (!file.exists())
		{
			if (file.mkdir())
			{
				return true;
			}	else
			{
				return false;
			}
		} else {
			return true;
		}
	}
	/**
	 * Publishes a PDF from app storage on a new thread. Below Q the target is a file URI under
	 * Download/PDF and subFolder is not used. From Q on a MediaStore Downloads entry is inserted
	 * with strPath as display name, and a failed insert ends the thread before any copy. strPath
	 * is both the public name and the name copySandFileToExternalUri looks for.
	 */
	public static void handleWriteExternalStorage(final Activity activity, final String strPath, final String subFolder) {
		new Thread(new Runnable() {
			/**
			 * write data to external storage
			 */
			@RequiresApi(api = Build.VERSION_CODES.Q)
			public void run() {
				if (activity != null) {
					Uri uri;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
						String targetPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/PDF/" + strPath;
						uri = Uri.fromFile(new File(targetPath));
					} else {
						ContentResolver resolver = activity.getContentResolver();
						ContentValues values = new ContentValues();
						values.put(MediaStore.MediaColumns.DISPLAY_NAME, strPath);
						// A null or empty subFolder puts the file directly in Downloads.
						if (subFolder != null && !"".equals(subFolder)) {
							values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + subFolder);
						} else {
							values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
						}
						Uri external = MediaStore.Files.getContentUri("external");
						try {
							uri = resolver.insert(external, values);
						} catch (Exception ignored) {
							return;
						}
					}
					copySandFileToExternalUri(activity, strPath, uri);
					activity.runOnUiThread(new Runnable() {
						/**
						 * do nothing
						 */
						public void run() {
						}
					});
				}
			}
		}).start();
	}

	/**
	 * @param context previous Activity
	 * @param srcPath source file
	 * @param dstUri  target file
	 * @return copy successed or not
	 */
	public static boolean copySandFileToExternalUri(Activity context,
											 String srcPath, Uri dstUri) {
		// Looks for srcPath in the directory createPdf writes to: the external files dir when
		// storage is mounted and that dir is available, otherwise the internal files dir. It
		// returns true even when that file is missing and nothing was written, and false only when
		// a Throwable is raised; both streams are closed in the finally block.
		ContentResolver resolver = context.getContentResolver();
		OutputStream os = null;
		FileInputStream is = null;
		try {
			os = resolver.openOutputStream(dstUri);
			File file;
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				if (context.getExternalFilesDir(null) != null) {
					file = new File(context.getExternalFilesDir(null), srcPath);
				} else {
					file = new File(context.getFilesDir(), srcPath);
				}
			} else {
				file = new File(context.getFilesDir(), srcPath);
			}
			if (file.exists()) {
				is = new FileInputStream(file);

				int length;
				// Copies in 1 KB chunks, flushing after each write.
				byte[] buffer = new byte[1024];
				while ((length = is.read(buffer)) != -1) {
					os.write(buffer, 0, length);
					os.flush();
				}
			}
			return true;
		} catch (Throwable e) {
			return false;
		} finally {
			try {

				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
	}
	public static FragmentConvert newInstance(String info){
		Bundle args = new Bundle();


		// The text is stored in the arguments Bundle under "info", which the framework keeps when
		// it recreates the fragment.
		FragmentConvert fragment = new FragmentConvert();
		args.putString("info", info);
		fragment.setArguments(args);

		return fragment;//returns generated fragment
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Applies a saved language before inflating so the layout picks it up. The override
		// happens only when languageChangedPre is "1" and languagePref is non-empty: "zh-rCN" maps
		// to Locale zh_CN, "0" to the device default, and any other value to a language-only
		// Locale.
		final SharedPreferences sp0 = PreferenceManager.getDefaultSharedPreferences(getContext());
		// set locale
		String localeChosen = sp0.getString("languagePref", "0");
		String languageChanged = sp0.getString("languageChangedPre", "0");
		if (localeChosen != null
				&& !localeChosen.equals("")
				&& languageChanged != null
				&& languageChanged.equals("1")) {
			Locale myLocale;
			if (localeChosen.equals("zh-rCN")) {
				myLocale = new Locale("zh", "CN");
			} else if (localeChosen.equals("0")) {
				myLocale = Locale.getDefault();
			} else
				myLocale = new Locale(localeChosen);
			Resources res = getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			conf.locale = myLocale;
			res.updateConfiguration(conf, dm);
		}
		publicInFlater = inflater;
		// A Save As result can arrive after the activity was recreated, so what it copies and opens
		// is kept in the saved state.
		if (savedInstanceState != null) {
			fileOpenAfterConversion = savedInstanceState.getString("fileOpenAfterConversion");
			path = savedInstanceState.getString("path");
			parentSettingSwith2 = savedInstanceState.getBoolean("parentSettingSwith2", true);
		}

		// Inflated with a null parent; the returned view is what the fragment manager attaches.
		view = inflater.inflate(R.layout.fragment_convert, null);
		//admob
		adContainerView =  view.findViewById(R.id.ad_view_container);
		adView = new AdView(getActivity());
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adContainerView.addView(adView);
		loadBanner();
		//Button
		button1 = view.findViewById(R.id.button1);
		button2 = view.findViewById(R.id.button2);
		button3 = view.findViewById(R.id.button3);//create pdf
		button4 = view.findViewById(R.id.button4);//storage loction
		button5 = view.findViewById(R.id.button5);//remove
		//EditText
		edittext1 = view.findViewById(R.id.editText1);
		edittext2 = view.findViewById(R.id.editText2);
		edittext3 = view.findViewById(R.id.editText3);
		//Spinner
		spinner1 = view.findViewById(R.id.spinner1);//Spinner
		textview1 = view.findViewById(R.id.textView1);//label on top
		switch1 = view.findViewById(R.id.switch1);
		switch2 = view.findViewById(R.id.switch2);
		//Checked Change Listener
		switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					// enabled
					edittext2.setEnabled(true);
				} else {
					// disable
					edittext2.setEnabled(false);
				}
			}
		});
		switch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					// enabled
					edittext3.setEnabled(true);
				} else {
					// disable
					edittext3.setEnabled(false);
				}
			}
		});
		//orientation
		selectOrientation = view.findViewById(R.id.select_orientation);
		// edittext1 starts read-only and shows the fit-image label; the saved listener is put back
		// only for the custom entry.
		sizeKeyListener = edittext1.getKeyListener();
		edittext1.setKeyListener(null);
		edittext1.setText(R.string.fit_image);


		imagesUri = new ArrayList<>();//取图集地址
		mSelectPath = new ArrayList<>();//取路径
		pdfCustomSizeBoolean = false;
		// Each selection takes the size value from R.array.pdfsize at the same position. Position
		// 1 counts as the custom size: the field becomes editable and empty so the user can type a
		// size that createPdf parses. Any other position shows the label from
		// R.array.pref_pdfsize_list and locks the field.
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String[] pdfSizeValues = getResources().getStringArray(R.array.pdfsize); //list with values inside R.Array
				String[] pdfSizeLists = getResources().getStringArray(R.array.pref_pdfsize_list);
				pdfPageSize = pdfSizeValues[position];
				String edittext0;
				//enable editing only for custom size
				if (position == 1) {
					edittext1.setKeyListener(sizeKeyListener);
					edittext0 = "";
					pdfCustomSizeBoolean = true;
				} else {
					edittext0 = pdfSizeLists[position];
					pdfCustomSizeBoolean = false;
					edittext1.setKeyListener(null);
				}
				edittext1.setText(edittext0);
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});


		// Picks images. With permission, the multi-image selector opens with the current selection
		// preselected and returns REQUEST_IMAGE. Without it, Q and above fall back to the system
		// content picker, which returns content URIs; below Q only a toast is shown.
		button1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				final MainActivity activity = (MainActivity) getActivity();
				if (activity == null || activity.isFinishing()) {
					return;
				}

				try {
					Boolean permissionGranted = true;
					// Android 13 and above need READ_MEDIA_IMAGES; older versions need both read
					// and write external storage.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
							permissionGranted = false;
						}
					} else {
						int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(getActivity(),
								Manifest.permission.WRITE_EXTERNAL_STORAGE);
						int hasReadExternalStoragePermission = ContextCompat.checkSelfPermission(getActivity(),
								Manifest.permission.READ_EXTERNAL_STORAGE);
						if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED ||
								hasReadExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
							permissionGranted = false;
						}
					}


					if (!permissionGranted) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							try {
								Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
								photoPickerIntent.setType("image/*");
								photoPickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
								photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
								startActivityForResult(photoPickerIntent, FILE_CHOOSER_AFTER_Q_REQUEST_CODE);
								return;
							} catch (ActivityNotFoundException e) {
								Toast.makeText(getActivity(), R.string.message_no_file_access_permissions, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(getActivity(), R.string.message_no_file_access_permissions, Toast.LENGTH_LONG).show();
							return;
						}
					}
				} catch (Exception e) {
				}

				activity.getPreference();
				MultiImageSelector selector = MultiImageSelector.create(getContext());
				selector.showCamera(true);
				selector.count(9999);
				selector.multi();
				selector.origin(mSelectPath);
				try {
					selector.start(FragmentConvert.this, REQUEST_IMAGE);
				} catch (Exception ignored) {
				}
			}
		});
		// Opens the reorder screen that matches the source kind and passes imagesUri as
		// "mAppList"; the new order comes back under "mListView" with REQUEST_CHANGE_POSITION.
		button2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				try {
					if (isScopedStorage) {
						Intent intent = new Intent(getContext(), ItemDragActivityAfterQ.class);
						intent.putStringArrayListExtra("mAppList", imagesUri);
						startActivityForResult(intent, REQUEST_CHANGE_POSITION);
					} else {
						Intent intent = new Intent(getContext(), ItemDragActivity.class);
						intent.putStringArrayListExtra("mAppList", imagesUri);
						startActivityForResult(intent, REQUEST_CHANGE_POSITION);
					}
				} catch (Exception ignored) {}
			}
		});
		// Clears the selection and resets isScopedStorage, so the next pick may use either source
		// kind.
		button5.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if (mSelectPath != null) {
					mSelectPath.clear();
				}
				imagesUri.clear();
				button2.setEnabled(false);
				button5.setEnabled(false);
				textview1.setText(R.string.label_no_file);
				isScopedStorage = false;
			}
		});
		// Picks images by folder. Without permission on Q and above, a document-tree picker
		// returns CHOOSER_FOLDER_ANDROID_Q_CODE and onActivityResult adds the image files in that
		// folder; below Q a toast is shown. With permission, the library's folder chooser is built
		// and shown against the hosting activity.
		button4.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				final MainActivity activity = (MainActivity) getActivity();
				if (activity == null ) {
					return;
				}
				try {
					Boolean permissionGranted = true;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
							permissionGranted = false;
						}
					} else {
						int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(getActivity(),
								Manifest.permission.WRITE_EXTERNAL_STORAGE);
						int hasReadExternalStoragePermission = ContextCompat.checkSelfPermission(getActivity(),
								Manifest.permission.READ_EXTERNAL_STORAGE);
						if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED ||
								hasReadExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
							permissionGranted = false;
						}

					}


					if (!permissionGranted) {

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							try {
								startActivityForResult(intent, CHOOSER_FOLDER_ANDROID_Q_CODE);
							} catch (Exception e) {
								Toast.makeText(getActivity(), R.string.message_no_file_access_permissions, Toast.LENGTH_LONG).show();
							}
							return;
						}  else {
							Toast.makeText(getActivity(), R.string.message_no_file_access_permissions, Toast.LENGTH_LONG).show();
						}
						return;
					}
				} catch (Exception e) {
				}

				new FolderChooserDialog.Builder(activity)
						.chooseButton(R.string.btn_choose)
						.show(activity);
			}
		});
		button3.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				createPdf();
			}
		});

		return view;
	}
	/**
	 * Authority for FileProvider URIs; it has to match the provider the app declares.
	 */
	private static final String FILE_PROVIDER_AUTHORITY = "com.brirofen.jpg2pdf.fileprovider";
	/**
	 * Opens filePath in a PDF viewer. From N on, the file is wrapped in a FileProvider content URI
	 * with a read grant, since file URIs cannot be passed to other apps there; older versions use
	 * a plain file URI. Any failure, including having no viewer, is ignored.
	 */
	private void openPdf(String filePath){

		try {
			Uri path;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				File newFile = new File(filePath);
				path = FileProvider.getUriForFile(getContext(), FILE_PROVIDER_AUTHORITY, newFile);
			} else {
				path = Uri.fromFile(new File(filePath));
			}
			Intent pdfIntent = new Intent(Intent.ACTION_VIEW);

			pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);
			pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			pdfIntent.setDataAndType(path, "application/pdf");
			startActivity(pdfIntent);
		}
		catch(Exception e){
		}
	}

	/**
	 * Last step before conversion, called once path holds the full file name. The progress maximum
	 * is the image count, so each page index moves the bar. An existing file at path stops the run
	 * with a toast unless the activity's settingSwith allows overwriting; then it is deleted
	 * first, and a failed delete also stops the run.
	 */
	void createPdfSecondStep() {
		progressDialog = new ProgressDialog(getContext());
		progressDialog.setProgress(0);
		progressDialog.setTitle(R.string.message_converting);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		maxProgress = imagesUri.size();
		progressDialog.setMax(maxProgress);
		try {
			progressDialog.show();
		} catch (Exception ignored) {
		}

		final MainActivity activity = (MainActivity) getActivity();
		if (activity.isFileExists(path)) {
			if (!activity.settingSwith) {
				progressDialog.dismiss();
				Toast.makeText(getActivity(), R.string.message_there_is_file_with_same_filename, Toast.LENGTH_LONG).show();
				return;
			} else {
				if (!activity.deleteFile(path)) {
					progressDialog.dismiss();
					Toast.makeText(getActivity(), R.string.message_failed_to_overwrite, Toast.LENGTH_LONG).show();
					return;
				}
			}
		}

		// The source kind decides which task runs, because file paths and content URIs are read
		// differently.
		if (isScopedStorage) {
			new creatingPDFAfterQ().execute();
		} else {
			new creatingPDF().execute();
		}


	}
	/**
	 * Collects every conversion option from the widgets and settings into fields and derives the
	 * output path; the tasks read only these fields. It stops with a toast when nothing is
	 * selected, and otherwise ends in createPdfSecondStep, either directly or from the naming
	 * dialog.
	 */
	void createPdf() {
		if (imagesUri.size() == 0) {
			Toast.makeText(getActivity(),
					R.string.message_no_file_chosen, Toast.LENGTH_LONG).show();
			return;
		}else if (pdfPageSize != null && !pdfPageSize.equals("") && pdfCustomSizeBoolean) {
			//filter
			pdfPageSize = edittext1.getText().toString().trim();
			if (pdfPageSize != null && !pdfPageSize.equals("")) {
				pdfPageSize = pdfPageSize.replace(",", " ");
				pdfPageSize = pdfPageSize.replace("，", " ");
				pdfPageSize = pdfPageSize.replace("　", " ");
				pdfPageSize = pdfPageSize.replace("  ", " ");
			}
		}
		// Switch on with an empty field gives "80", and switch off gives "100" whatever the field
		// holds. A non-numeric value makes parseInt throw in the task, which skips each image that
		// goes through re-encoding.
		imageCompressNumber = edittext2.getText().toString().trim();
		if (imageCompressNumber == null || "".equals(imageCompressNumber)) {
			imageCompressNumber = "80";
		}

		imageCompressBoolean = switch1.isChecked();
		if (!imageCompressBoolean) {
			imageCompressNumber = "100";
		}
		int selectOrientationId = selectOrientation.getCheckedRadioButtonId();
		isPortraint = selectOrientationId == R.id.orientation_portrait;
		passwordProtection = switch2.isChecked();
		passwordString = edittext3.getText().toString().trim();
		// An empty size or the Fit Image value selects per-image pages, yet pdfPageRect still gets
		// A4 so the rotate() below has a rectangle; a size PageSize.getRectangle cannot parse also
		// falls back to Fit Image.
		if (pdfPageSize == null || "".equals(pdfPageSize)) {
			pdfPageRect = PageSize.getRectangle("A4");
			pdfPageSize = "Fit Image";
		} else {
			if (pdfPageSize.equals("Fit Image")) {
				pdfPageRect = PageSize.getRectangle("A4");
			} else {
				try {
					pdfPageRect = PageSize.getRectangle(pdfPageSize);
				} catch (Exception e) {
					pdfPageRect = PageSize.getRectangle("A4");
					pdfPageSize = "Fit Image";
				}
			}
		}
		// Landscape swaps the rectangle's sides, so A4 at 595 x 842 becomes 842 x 595.
		if (!isPortraint) {
			pdfPageRect= pdfPageRect.rotate();
		}
		final MainActivity activity = (MainActivity) getActivity();
		activity.getPreference();
		// Below R and outside scoped mode the PDF goes into activity.settingText1, which is
		// created first if missing.
		isFolderExists(activity.settingText1);
		path = activity.settingText1;

		// From R on, or with content-URI sources, the PDF is written to app-specific storage using
		// the same directory rule as copySandFileToExternalUri and the Save As copy, and is
		// published later under Downloads/pathSub.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || isScopedStorage) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))	{
				if (getActivity().getExternalFilesDir(null) != null) {
					path = getActivity().getExternalFilesDir(null).toString() + "/";
				} else {
					path = getActivity().getFilesDir().toString() + "/";
				}
			} else {
				path = getActivity().getFilesDir().toString() + "/";
			}
			pathSub = activity.subFolder;
		}
		// The proposed name comes from the first image: its display name in scoped mode, otherwise
		// the last segment of its path. The extension is removed, the stem and the first source go
		// to activity.createFileNameEx, and ".pdf" is appended.
		if (isScopedStorage) {
			sourceFileNoEx = getFileNameNoEx(getFileNameFromUri(imagesUri.get(0)));
			uncertainPath = path;
			uncertainFilename = activity.createFileNameEx(sourceFileNoEx,imagesUri.get(0)) + ".pdf";
		} else {
			sourceFileNoEx = getFileNameNoEx(getFileName(imagesUri.get(0)));
			uncertainPath = path;
			uncertainFilename = activity.createFileNameEx(sourceFileNoEx,imagesUri.get(0)) + ".pdf";
		}
		// fileOpenAfterConversion keeps only the name, because publishing and Save As look the
		// file up in app storage by name.
		path = path + uncertainFilename;
		fileOpenAfterConversion = uncertainFilename;

		parentSettingSwith2 = activity.settingSwith2;
		parentSettingSwith3 = activity.settingSwith3;
		parentSettingList1 = activity.settingList1;

		// The naming dialog appears only when settingList1 is "3" and Save As is off. Text ending
		// in ".pdf" in any case is used as typed, other text gets ".pdf" appended ("Trip" becomes
		// "Trip.pdf"), and empty text gives "images.pdf". Text of four characters or fewer always
		// gets the suffix, so ".pdf" becomes ".pdf.pdf".
		if ((parentSettingList1.equals("3") && !parentSettingSwith3)) {
			new MaterialDialog.Builder(getContext())
					.title(R.string.pref_title_filename_suffix)
					.content(uncertainPath)
					.positiveText(R.string.btn_submit)
					.input("Filename", uncertainFilename, false, new MaterialDialog.InputCallback() {
						@Override
						public void onInput(MaterialDialog dialog, CharSequence input) {
							if (input != null) {
								String strFileStem = input.toString();
								if (strFileStem != null && !strFileStem.equals("") ) {
									if (strFileStem.length() > 4) {
										if (strFileStem.toLowerCase().substring(strFileStem.length() - 4,strFileStem.length()).equals(".pdf")) {
											path = uncertainPath + strFileStem;
											fileOpenAfterConversion = strFileStem;
										} else {
											path = uncertainPath + strFileStem + ".pdf";
											fileOpenAfterConversion = strFileStem + ".pdf";
										}
									} else {
										path = uncertainPath + strFileStem + ".pdf";
										fileOpenAfterConversion = strFileStem + ".pdf";
									}
								} else {
									path = uncertainPath + "images"+".pdf";
									fileOpenAfterConversion = "images"+".pdf";
								}
							}
							createPdfSecondStep();
						}
					})
					.cancelListener(new DialogInterface.OnCancelListener() {
						// Cancelling the dialog still converts, keeping the proposed path.
						@Override
						public void onCancel(DialogInterface dialog) {
							createPdfSecondStep();
						}
					})
					.show();
		} else {
			createPdfSecondStep();
		}


	}



	/**
	 * Divides both sides by the larger requested dimension and takes the larger rounded ratio. For
	 * 4000 x 3000 against 2000, the height gives round(1.5) = 2 and the width gives 2, so 2. For
	 * 2500 x 2000 only the width exceeds 2000, but round(1.25) = 1, so there is no reduction.
	 * Images within both limits keep 1.
	 */
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to the larger requested dimension
			final float realReqHeight = reqHeight > reqWidth ? reqHeight : reqWidth;
			final int heightRatio = Math.round((float) height / (float) realReqHeight);
			final int widthRatio = Math.round((float) width / (float) realReqHeight);

			// Choose the larger ratio as inSampleSize value, so both
			// dimensions fit within the requested size.
			inSampleSize = heightRatio <= widthRatio ? widthRatio : heightRatio;
		}

		return inSampleSize;
	}

	/**
	 * Builds the PDF from file-path sources on a background thread, reading the fields createPdf
	 * set. In Fit Image mode each page takes its image's size; otherwise every page is
	 * pdfPageRect, with larger images scaled down and all images centred. An image whose loading
	 * or adding throws an exception is skipped and the loop moves on.
	 */
	public class creatingPDF extends AsyncTask<String, String, String> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@RequiresApi(api = Build.VERSION_CODES.KITKAT)
		@Override
		protected String doInBackground(String... aurl) {
			// The Document needs the first image's size, so it is created inside the loop. If no
			// image loads it stays null, close throws into the outer catch, and no output file is
			// opened.
			if (pdfPageSize.equals("Fit Image")) {
				Boolean first = true;

				// begin a new Document


				try {
					Document document = null;
					for (int i = 0; i < imagesUri.size(); i++) {
						progressDialog.setProgress(i);
						if (imagesUri.get(i) == null || imagesUri.get(i).equals("")) {
							continue;
						}
						imageWebpBoolean = false;
						// The last four characters, lowercased, decide the route: "photo.HEIC"
						// gives "heic" and is re-encoded, while "x.jpeg" gives "jpeg" and may be
						// read directly. Names of four characters or fewer are never flagged.
						if (imagesUri.get(i).length()>4 &&( imagesUri.get(i).toLowerCase().substring(imagesUri.get(i).length() -4,imagesUri.get(i).length()).equals("webp")
																|| imagesUri.get(i).toLowerCase().substring(imagesUri.get(i).length()-4,imagesUri.get(i).length()).equals("avif")
																|| imagesUri.get(i).toLowerCase().substring(imagesUri.get(i).length()-4,imagesUri.get(i).length()).equals("heic")
																|| imagesUri.get(i).toLowerCase().substring(imagesUri.get(i).length()-4,imagesUri.get(i).length()).equals("heif")
																|| imagesUri.get(i).toLowerCase().substring(imagesUri.get(i).length()-4,imagesUri.get(i).length()).equals(".bmp")



						)) {
							imageWebpBoolean = true;
						}

						try {
								// Without compression, an unflagged file is read by iText straight
								// from its path; on OutOfMemoryError it is decoded at a reduced
								// sample size and re-encoded as JPEG at quality 100.
								if (!imageCompressBoolean && !imageWebpBoolean) {

									try {
										image = Image.getInstance(imagesUri.get(i));
									} catch (OutOfMemoryError e) {
										BitmapFactory.Options options  = new BitmapFactory.Options();
										options.inJustDecodeBounds = true;
										BitmapFactory.decodeFile(imagesUri.get(i), options);
										// Calculate inSampleSize
										options.inSampleSize = calculateInSampleSize(options, 2000, 2000);
										// Decode bitmap with inSampleSize set
										options.inJustDecodeBounds = false;
										Bitmap bitmapFile = BitmapFactory.decodeFile(imagesUri.get(i), options);
										ByteArrayOutputStream stream = new ByteArrayOutputStream();
										bitmapFile.compress(Bitmap.CompressFormat.JPEG, 100, stream);

										image = Image.getInstance(stream.toByteArray());
									}
								} else {
									// Compression or a flagged format: a bounds-only decode gets
									// the size, then the full decode uses the sample size from
									// calculateInSampleSize and the result is re-encoded as JPEG
									// at imageCompressNumber, which is "100" when compression is
									// off.
									BitmapFactory.Options options  = new BitmapFactory.Options();
									options.inJustDecodeBounds = true;
									BitmapFactory.decodeFile(imagesUri.get(i), options);

									// Calculate inSampleSize
									options.inSampleSize = calculateInSampleSize(options, 2000, 2000);
									// Decode bitmap with inSampleSize set
									options.inJustDecodeBounds = false;
									Bitmap bitmapFile = BitmapFactory.decodeFile(imagesUri.get(i), options);
									ByteArrayOutputStream stream = new ByteArrayOutputStream();

									bitmapFile.compress(Bitmap.CompressFormat.JPEG,
											Integer.parseInt(imageCompressNumber), stream);

									image = Image.getInstance(stream.toByteArray());
								}

							// EXIF orientation is read from the source path for both routes.
							// Values 6 and 8 are quarter turns, so width and height swap for the
							// page; 3 is a half turn; any other value or none leaves the image as
							// it is. A 4000 x 3000 image tagged 6 gets a 3000 x 4000 page.
							ExifInterface ei = new ExifInterface(imagesUri.get(i));
							Float dimensionW = image.getWidth();
							Float dimensionH = image.getHeight();
							String orientString = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
							if ("3".equals(orientString)) {
								image.setRotationDegrees(180);
							} else if ("6".equals(orientString)) {
								dimensionW = image.getHeight();
								dimensionH = image.getWidth();
								image.setRotationDegrees(270);
							} else if ("8".equals(orientString)) {
								dimensionW = image.getHeight();
								dimensionH = image.getWidth();
								image.setRotationDegrees(90);
							}
							// Each page side is capped at 14400 units; the image is not scaled, so
							// any part beyond the cap falls outside the page.
							if (dimensionW > 14400f) {
								dimensionW = 14400f;
							}
							if (dimensionH > 14400f) {
								dimensionH = 14400f;
							}
							if (first) {
								// The "W H" string is parsed by PageSize.getRectangle, for example
								// "3000.0 4000.0". The writer opens path here, so no file exists
								// until the first image has loaded.
								document = new Document(PageSize.getRectangle(dimensionW.toString() + " " + dimensionH.toString()), pdfPageMargin1, pdfPageMargin2, pdfPageMargin3, pdfPageMargin4);

								PdfWriter writer =  PdfWriter.getInstance(document, new FileOutputStream(path));
								// Encryption has to be set before document.open(). The same bytes
								// serve as user and owner password, with printing and copying
								// allowed and AES 128.
								if (passwordProtection) {
									if (passwordString != null && !"".equals(passwordString)) {
										writer.setEncryption(passwordString.getBytes(), passwordString.getBytes(), PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY, PdfWriter.ENCRYPTION_AES_128);
									}
								}

								document.open();
								first = false;
							} else {
								// The size is changed before newPage so that the new page takes
								// it.
								document.setPageSize(PageSize.getRectangle(dimensionW.toString() + " " + dimensionH.toString()));
								document.newPage();
							}
							// With zero margins, (0,0) puts the image at the page's lower-left
							// corner, filling the page it was sized for.
							image.setAbsolutePosition(0, 0);

							// An OutOfMemoryError while adding drops just that image.
							try {
								document.add(image);
							} catch (OutOfMemoryError e) {
							}
						} catch (Exception e) {
						}
					}
					document.close();
				} catch (Exception e) {
				}
				return null;
			}
			else

			{
				// Fixed-size mode: one Document at pdfPageRect is opened on path before any image
				// is read.
				Document document = new Document(pdfPageRect, pdfPageMargin1, pdfPageMargin2, pdfPageMargin3, pdfPageMargin4);
				Rectangle pageSize = document.getPageSize();
				try {

					PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(path));
					if (passwordProtection) {
						if (passwordString != null && !"".equals(passwordString)) {
							writer.setEncryption(passwordString.getBytes(), passwordString.getBytes(), PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY, PdfWriter.ENCRYPTION_AES_128);
						}
					}

					document.open();
					for (int i = 0; i < imagesUri.size(); i++) {
						try {
							progressDialog.setProgress(i);

							if (imagesUri.get(i) == null || imagesUri.get(i).equals("")) {
								continue;
							}

								imageWebpBoolean = false;
								if (imagesUri.get(i).length() > 4 && (imagesUri.get(i).toLowerCase().substring(imagesUri.get(i).length() - 4, imagesUri.get(i).length()).equals("webp")
										|| imagesUri.get(i).toLowerCase().substring(imagesUri.get(i).length() - 4, imagesUri.get(i).length()).equals("avif")
										|| imagesUri.get(i).toLowerCase().substring(imagesUri.get(i).length() - 4, imagesUri.get(i).length()).equals("heic")
										|| imagesUri.get(i).toLowerCase().substring(imagesUri.get(i).length() - 4, imagesUri.get(i).length()).equals("heif")
										|| imagesUri.get(i).toLowerCase().substring(imagesUri.get(i).length() - 4, imagesUri.get(i).length()).equals(".bmp")

								)) {
									imageWebpBoolean = true;
								}

								if (!imageCompressBoolean && !imageWebpBoolean) {

									try {
										image = Image.getInstance(imagesUri.get(i));
									} catch (OutOfMemoryError e) {
										BitmapFactory.Options options = new BitmapFactory.Options();
										options.inJustDecodeBounds = true;
										BitmapFactory.decodeFile(imagesUri.get(i), options);
										// Calculate inSampleSize
										options.inSampleSize = calculateInSampleSize(options, 2000, 2000);
										// Decode bitmap with inSampleSize set
										options.inJustDecodeBounds = false;
										Bitmap bitmapFile = BitmapFactory.decodeFile(imagesUri.get(i), options);
										ByteArrayOutputStream stream = new ByteArrayOutputStream();

										bitmapFile.compress(Bitmap.CompressFormat.JPEG, 100, stream);

										image = Image.getInstance(stream.toByteArray());
									}
								} else {
									BitmapFactory.Options options = new BitmapFactory.Options();
									options.inJustDecodeBounds = true;
									BitmapFactory.decodeFile(imagesUri.get(i), options);

									// Calculate inSampleSize
									options.inSampleSize = calculateInSampleSize(options, 2000, 2000);
									// Decode bitmap with inSampleSize set
									options.inJustDecodeBounds = false;
									Bitmap bitmapFile = BitmapFactory.decodeFile(imagesUri.get(i), options);
									ByteArrayOutputStream stream = new ByteArrayOutputStream();
									bitmapFile.compress(Bitmap.CompressFormat.JPEG, Integer.parseInt(imageCompressNumber), stream);

									image = Image.getInstance(stream.toByteArray());

								}
								ExifInterface ei = new ExifInterface(imagesUri.get(i));
								Float dimensionW = image.getWidth();
								Float dimensionH = image.getHeight();
								String orientString = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
								if ("3".equals(orientString)) {
									image.setRotationDegrees(180);
								} else if ("6".equals(orientString)) {
									dimensionW = image.getHeight();
									dimensionH = image.getWidth();
									image.setRotationDegrees(270);
								} else if ("8".equals(orientString)) {
									dimensionW = image.getHeight();
									dimensionH = image.getWidth();
									image.setRotationDegrees(90);
								}

								// shrink the image to fit the page, keeping its aspect ratio
								Float pageW = pageSize.getWidth();
								Float pageH = pageSize.getHeight();
								// For A4 portrait (595 x 842) and a 3000 x 2000 image, 1.5 exceeds
								// 0.707, so the image scales to 595/3000 = 19.8 %, about 595 x
								// 397, and the centring below places it about 223 units above the
								// bottom. An image that fits both sides keeps its natural size.
								if (!(dimensionW > pageW) && !(dimensionH > pageH)) {
									image.scaleAbsolute(image.getWidth(), image.getHeight());
								} else if (dimensionW / dimensionH > pageW / pageH) {
									image.scalePercent(pageW / dimensionW * 100f);
								} else {
									image.scalePercent(pageH / dimensionH * 100f);
								}
								image.setAbsolutePosition((pageSize.getWidth() - image.getScaledWidth()) / 2, (pageSize.getHeight() - image.getScaledHeight()) / 2);

								document.add(image);
								// newPage after each add gives one image per page.
								document.newPage();

						} catch (Exception e) {
						}
					}
					document.close();
				} catch (Exception e) {

				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String unused) {
			super.onPostExecute(unused);
			try {
				if (progressDialog != null) {
					progressDialog.cancel();
				}

				// From R on, path points into app-specific storage, so the PDF is published
				// afterwards. It goes through a Save As picker when parentSettingSwith3 is set,
				// and otherwise it is copied into Downloads/pathSub on a background thread. The
				// toast names that public location, while openPdf opens the private copy.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					if (parentSettingSwith3) {
						saveAs(fileOpenAfterConversion);
					} else {
						handleWriteExternalStorage(getActivity(), fileOpenAfterConversion, pathSub);
						if (parentSettingSwith2) {
							openPdf(path);
						}
						final String strPath = "/Download/" + pathSub + "/" + fileOpenAfterConversion;
						Toast.makeText(getActivity(), getString(R.string.message_conversion_complete, strPath), Toast.LENGTH_LONG).show();
					}
				} else {
					// Below R the PDF is already at its final location, so it is opened and named
					// in the toast only if the file was written.
					if (isFileExists(path)) {
						if (getActivity() != null) {
							if (parentSettingSwith2) {
								openPdf(path);
							}
							Toast.makeText(getActivity(), getString(R.string.message_conversion_complete, path), Toast.LENGTH_LONG).show();
						}
					}
				}
			} catch (Exception ignored) {}

		}
	}
	/**
	 * Same two modes, caps, scaling and encryption as creatingPDF, but each source is a content
	 * URI string, so bytes come through the ContentResolver, and the format check and EXIF reading
	 * use display names and file descriptors instead of paths.
	 */
	public class creatingPDFAfterQ extends AsyncTask<String, String, String> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@RequiresApi(api = Build.VERSION_CODES.KITKAT)
		@Override
		protected String doInBackground(String... aurl) {
			if (pdfPageSize.equals("Fit Image")) {
				Boolean first = true;

				// begin a new Document


				try {
					Document document = null;
					for (int i = 0; i < imagesUri.size(); i++) {
						progressDialog.setProgress(i);
						if (imagesUri.get(i) == null || imagesUri.get(i).equals("")) {
							continue;
						}
						imageWebpBoolean = false;
						// The format check runs on the provider's display name rather than the URI
						// string, and each getFileNameFromUri call is its own query; a failed
						// lookup gives "unknown_file_name.jpg", which is not flagged.
						if (getFileNameFromUri(imagesUri.get(i)).length()>4 &&( getFileNameFromUri(imagesUri.get(i)).toLowerCase().substring(getFileNameFromUri(imagesUri.get(i)).length() -4,getFileNameFromUri(imagesUri.get(i)).length()).equals("webp")
								|| getFileNameFromUri(imagesUri.get(i)).toLowerCase().substring(getFileNameFromUri(imagesUri.get(i)).length()-4,getFileNameFromUri(imagesUri.get(i)).length()).equals("avif")
								|| getFileNameFromUri(imagesUri.get(i)).toLowerCase().substring(getFileNameFromUri(imagesUri.get(i)).length()-4,getFileNameFromUri(imagesUri.get(i)).length()).equals("heic")
								|| getFileNameFromUri(imagesUri.get(i)).toLowerCase().substring(getFileNameFromUri(imagesUri.get(i)).length()-4,getFileNameFromUri(imagesUri.get(i)).length()).equals("heif")
								|| getFileNameFromUri(imagesUri.get(i)).toLowerCase().substring(getFileNameFromUri(imagesUri.get(i)).length()-4,getFileNameFromUri(imagesUri.get(i)).length()).equals(".bmp")



						)) {
							imageWebpBoolean = true;
						}

						try {
							if (!imageCompressBoolean && !imageWebpBoolean) {

								try {
									// The whole stream is copied into memory in 4 KB chunks and
									// handed to iText as bytes.
									InputStream inputStream = getActivity().getContentResolver().openInputStream(Uri.parse(imagesUri.get(i)));
									ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

									int bufferSize = 4096;
									byte[] buffer = new byte[bufferSize];
									int len = 0;
									while (-1 != (len = inputStream.read(buffer))) {
										byteBuffer.write(buffer, 0, len);
									}
									inputStream.close();
									image = Image.getInstance(byteBuffer.toByteArray());
								} catch (OutOfMemoryError e) {
									// Fallback after OutOfMemoryError: one descriptor serves the
									// bounds pass and a fresh one the sampled decode, each closed
									// right after use.
									BitmapFactory.Options options  = new BitmapFactory.Options();
									options.inJustDecodeBounds = true;
									ParcelFileDescriptor parcelFileDescriptor =
											getActivity().getContentResolver().openFileDescriptor(Uri.parse(imagesUri.get(i)), "r");
									BitmapFactory.decodeFileDescriptor(
											parcelFileDescriptor.getFileDescriptor(), null, options);
									parcelFileDescriptor.close();
									// Calculate inSampleSize
									options.inSampleSize = calculateInSampleSize(options, 2000, 2000);
									// Decode bitmap with inSampleSize set
									options.inJustDecodeBounds = false;
									parcelFileDescriptor =
											getActivity().getContentResolver().openFileDescriptor(Uri.parse(imagesUri.get(i)), "r");

									Bitmap bitmapFile = BitmapFactory.decodeFileDescriptor(
											parcelFileDescriptor.getFileDescriptor(), null, options);
									parcelFileDescriptor.close();
									ByteArrayOutputStream stream = new ByteArrayOutputStream();
									bitmapFile.compress(Bitmap.CompressFormat.JPEG, 100, stream);

									image = Image.getInstance(stream.toByteArray());
								}
							} else {
								// Re-encode route as in creatingPDF, with each decode pass reading
								// from its own descriptor.
								BitmapFactory.Options options  = new BitmapFactory.Options();
								options.inJustDecodeBounds = true;

								ParcelFileDescriptor parcelFileDescriptor =
										getActivity().getContentResolver().openFileDescriptor(Uri.parse(imagesUri.get(i)), "r");
								BitmapFactory.decodeFileDescriptor(
										parcelFileDescriptor.getFileDescriptor(), null, options);
								parcelFileDescriptor.close();

								// Calculate inSampleSize
								options.inSampleSize = calculateInSampleSize(options, 2000, 2000);
								// Decode bitmap with inSampleSize set
								options.inJustDecodeBounds = false;
								parcelFileDescriptor =
										getActivity().getContentResolver().openFileDescriptor(Uri.parse(imagesUri.get(i)), "r");

								Bitmap bitmapFile = BitmapFactory.decodeFileDescriptor(
										parcelFileDescriptor.getFileDescriptor(), null, options);
								parcelFileDescriptor.close();
								ByteArrayOutputStream stream = new ByteArrayOutputStream();

								bitmapFile.compress(Bitmap.CompressFormat.JPEG,
										Integer.parseInt(imageCompressNumber), stream);

								image = Image.getInstance(stream.toByteArray());
							}

							// The orientation tag is read through a separate read-only descriptor,
							// closed once ExifInterface has parsed it.
							ParcelFileDescriptor parcelFileDescriptor =
									getActivity().getContentResolver().openFileDescriptor(Uri.parse(imagesUri.get(i)), "r");
							FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
							ExifInterface ei = new ExifInterface(fileDescriptor);
							parcelFileDescriptor.close();
							Float dimensionW = image.getWidth();
							Float dimensionH = image.getHeight();
							String orientString = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
							if ("3".equals(orientString)) {
								image.setRotationDegrees(180);
							} else if ("6".equals(orientString)) {
								dimensionW = image.getHeight();
								dimensionH = image.getWidth();
								image.setRotationDegrees(270);
							} else if ("8".equals(orientString)) {
								dimensionW = image.getHeight();
								dimensionH = image.getWidth();
								image.setRotationDegrees(90);
							}
							if (dimensionW > 14400f) {
								dimensionW = 14400f;
							}
							if (dimensionH > 14400f) {
								dimensionH = 14400f;
							}
							if (first) {
								document = new Document(PageSize.getRectangle(dimensionW.toString() + " " + dimensionH.toString()), pdfPageMargin1, pdfPageMargin2, pdfPageMargin3, pdfPageMargin4);

								PdfWriter writer =  PdfWriter.getInstance(document, new FileOutputStream(path));
								if (passwordProtection) {
									if (passwordString != null && !"".equals(passwordString)) {
										writer.setEncryption(passwordString.getBytes(), passwordString.getBytes(), PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY, PdfWriter.ENCRYPTION_AES_128);
									}
								}

								document.open();
								first = false;
							} else {
								document.setPageSize(PageSize.getRectangle(dimensionW.toString() + " " + dimensionH.toString()));
								document.newPage();
							}
							image.setAbsolutePosition(0, 0);

							try {
								document.add(image);
							} catch (OutOfMemoryError e) {
							}
						} catch (Exception e) {
						}
					}
					document.close();
				} catch (Exception e) {
				}
				return null;
			}
			else

			{
				// Fixed-size mode with the same scaling and centring as creatingPDF; only the way
				// the sources are read differs.
				Document document = new Document(pdfPageRect, pdfPageMargin1, pdfPageMargin2, pdfPageMargin3, pdfPageMargin4);
				Rectangle pageSize = document.getPageSize();
				try {

					PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(path));
					if (passwordProtection) {
						if (passwordString != null && !"".equals(passwordString)) {
							writer.setEncryption(passwordString.getBytes(), passwordString.getBytes(), PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY, PdfWriter.ENCRYPTION_AES_128);
						}
					}

					document.open();
					for (int i = 0; i < imagesUri.size(); i++) {
						try {
							progressDialog.setProgress(i);

							if (imagesUri.get(i) == null || imagesUri.get(i).equals("")) {
								continue;
							}

							imageWebpBoolean = false;
							if (getFileNameFromUri(imagesUri.get(i)).length() > 4 && (getFileNameFromUri(imagesUri.get(i)).toLowerCase().substring(getFileNameFromUri(imagesUri.get(i)).length() - 4, getFileNameFromUri(imagesUri.get(i)).length()).equals("webp")
									|| getFileNameFromUri(imagesUri.get(i)).toLowerCase().substring(getFileNameFromUri(imagesUri.get(i)).length() - 4, getFileNameFromUri(imagesUri.get(i)).length()).equals("avif")
									|| getFileNameFromUri(imagesUri.get(i)).toLowerCase().substring(getFileNameFromUri(imagesUri.get(i)).length() - 4, getFileNameFromUri(imagesUri.get(i)).length()).equals("heic")
									|| getFileNameFromUri(imagesUri.get(i)).toLowerCase().substring(getFileNameFromUri(imagesUri.get(i)).length() - 4, getFileNameFromUri(imagesUri.get(i)).length()).equals("heif")
									|| getFileNameFromUri(imagesUri.get(i)).toLowerCase().substring(getFileNameFromUri(imagesUri.get(i)).length() - 4, getFileNameFromUri(imagesUri.get(i)).length()).equals(".bmp")

							)) {
								imageWebpBoolean = true;
							}

							if (!imageCompressBoolean && !imageWebpBoolean) {

								try {
									InputStream inputStream = getActivity().getContentResolver().openInputStream(Uri.parse(imagesUri.get(i)));
									ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

									int bufferSize = 4096;
									byte[] buffer = new byte[bufferSize];
									int len = 0;
									while (-1 != (len = inputStream.read(buffer))) {
										byteBuffer.write(buffer, 0, len);
									}
									inputStream.close();
									image = Image.getInstance(byteBuffer.toByteArray());
								} catch (OutOfMemoryError e) {
									BitmapFactory.Options options = new BitmapFactory.Options();
									options.inJustDecodeBounds = true;
									ParcelFileDescriptor parcelFileDescriptor =
											getActivity().getContentResolver().openFileDescriptor(Uri.parse(imagesUri.get(i)), "r");
									BitmapFactory.decodeFileDescriptor(
											parcelFileDescriptor.getFileDescriptor(), null, options);
									parcelFileDescriptor.close();
									// Calculate inSampleSize
									options.inSampleSize = calculateInSampleSize(options, 2000, 2000);
									// Decode bitmap with inSampleSize set
									options.inJustDecodeBounds = false;
									parcelFileDescriptor =
											getActivity().getContentResolver().openFileDescriptor(Uri.parse(imagesUri.get(i)), "r");

									Bitmap bitmapFile = BitmapFactory.decodeFileDescriptor(
											parcelFileDescriptor.getFileDescriptor(), null, options);
									parcelFileDescriptor.close();
									ByteArrayOutputStream stream = new ByteArrayOutputStream();

									bitmapFile.compress(Bitmap.CompressFormat.JPEG, 100, stream);

									image = Image.getInstance(stream.toByteArray());
								}
							} else {
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = true;

								ParcelFileDescriptor parcelFileDescriptor =
										getActivity().getContentResolver().openFileDescriptor(Uri.parse(imagesUri.get(i)), "r");
								BitmapFactory.decodeFileDescriptor(
										parcelFileDescriptor.getFileDescriptor(), null, options);
								parcelFileDescriptor.close();

								// Calculate inSampleSize
								options.inSampleSize = calculateInSampleSize(options, 2000, 2000);
								// Decode bitmap with inSampleSize set
								options.inJustDecodeBounds = false;
								parcelFileDescriptor =
										getActivity().getContentResolver().openFileDescriptor(Uri.parse(imagesUri.get(i)), "r");

								Bitmap bitmapFile = BitmapFactory.decodeFileDescriptor(
										parcelFileDescriptor.getFileDescriptor(), null, options);
								parcelFileDescriptor.close();
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								bitmapFile.compress(Bitmap.CompressFormat.JPEG, Integer.parseInt(imageCompressNumber), stream);

								image = Image.getInstance(stream.toByteArray());

							}
							ParcelFileDescriptor parcelFileDescriptor =
									getActivity().getContentResolver().openFileDescriptor(Uri.parse(imagesUri.get(i)), "r");
							FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
							ExifInterface ei = new ExifInterface(fileDescriptor);
							parcelFileDescriptor.close();
							Float dimensionW = image.getWidth();
							Float dimensionH = image.getHeight();
							String orientString = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
							if ("3".equals(orientString)) {
								image.setRotationDegrees(180);
							} else if ("6".equals(orientString)) {
								dimensionW = image.getHeight();
								dimensionH = image.getWidth();
								image.setRotationDegrees(270);
							} else if ("8".equals(orientString)) {
								dimensionW = image.getHeight();
								dimensionH = image.getWidth();
								image.setRotationDegrees(90);
							}

							// shrink the image to fit the page, keeping its aspect ratio
							Float pageW = pageSize.getWidth();
							Float pageH = pageSize.getHeight();
							if (!(dimensionW > pageW) && !(dimensionH > pageH)) {
								image.scaleAbsolute(image.getWidth(), image.getHeight());
							} else if (dimensionW / dimensionH > pageW / pageH) {
								image.scalePercent(pageW / dimensionW * 100f);
							} else {
								image.scalePercent(pageH / dimensionH * 100f);
							}
							image.setAbsolutePosition((pageSize.getWidth() - image.getScaledWidth()) / 2, (pageSize.getHeight() - image.getScaledHeight()) / 2);

							document.add(image);
							document.newPage();

						} catch (Exception e) {
						}
					}
					document.close();
				} catch (Exception e) {

				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String unused) {
			super.onPostExecute(unused);
			try {
				if (progressDialog != null) {
					progressDialog.cancel();
				}



				// From Q on, scoped-mode output sits in app storage and is published; on exactly Q
				// the Downloads subfolder is forced to "PDF", overriding the value createPdf took
				// from activity.subFolder.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					if (parentSettingSwith3) {
						saveAs(fileOpenAfterConversion);
					} else {
						if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
							pathSub = "PDF";
						}
						handleWriteExternalStorage(getActivity(), fileOpenAfterConversion, pathSub);
						if (parentSettingSwith2) {
							openPdf(path);
						}
						final String strPath = "/Download/" + pathSub + "/" + fileOpenAfterConversion;
						Toast.makeText(getActivity(), getString(R.string.message_conversion_complete, strPath), Toast.LENGTH_LONG).show();
					}
				} else {
					if (isFileExists(path)) {
						if (getActivity() != null) {
							if (parentSettingSwith2) {
								openPdf(path);
							}
							Toast.makeText(getActivity(), getString(R.string.message_conversion_complete, path), Toast.LENGTH_LONG).show();
						}
					}
				}
			} catch (Exception ignored) {}

		}
	}


	/**
	 * Writes path, fileOpenAfterConversion and parentSettingSwith2 under the keys onCreateView
	 * reads back; the other conversion fields are not saved.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("fileOpenAfterConversion", fileOpenAfterConversion);
		outState.putString("path", path);
		outState.putBoolean("parentSettingSwith2", parentSettingSwith2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled, so a cancelled picker or screen changes nothing.
		if (resultCode == Activity.RESULT_OK) {
			int i = 0;
			switch (requestCode) {
				// System picker: a single image arrives in getData and several in ClipData. Each
				// one goes through addStringtoArrary, which skips duplicates, and isScopedStorage
				// switches to content URIs.
				case FILE_CHOOSER_AFTER_Q_REQUEST_CODE:

					if (getActivity() != null) {
						isScopedStorage = true;
						if (data.getData() != null) {
							try {
								addStringtoArrary(data.getData().toString());
							} catch (Exception e) {
							}
						} else {
							ClipData clipData = data.getClipData();
							if (clipData != null) {
								for (i = 0; i < clipData.getItemCount(); i++) {
									addStringtoArrary(clipData.getItemAt(i).getUri().toString());
								}
							}
						}
					}

					break;
				// Folder picker: each file in the chosen tree whose lowercased name contains one
				// of the listed extensions is added in listing order, so "IMG.PNG" matches through
				// ".png". Any exception during the scan ends it silently.
				case CHOOSER_FOLDER_ANDROID_Q_CODE:
					if (data != null) {
						Uri treeUri = data.getData();
						isScopedStorage = true;
						try {
							DocumentFile pickedDir = DocumentFile.fromTreeUri(getActivity(), treeUri);
							DocumentFile[] listFiles = pickedDir.listFiles();
							for (i = 0; i < listFiles.length; i++) {
								if (listFiles[i].getName().toLowerCase().contains(".jpg")
												|| listFiles[i].getName().toLowerCase().contains(".jpeg")
												|| listFiles[i].getName().toLowerCase().contains(".bmp")
												|| listFiles[i].getName().toLowerCase().contains(".png")
												|| listFiles[i].getName().toLowerCase().contains(".webp")
												|| listFiles[i].getName().toLowerCase().contains(".gif")
												|| listFiles[i].getName().toLowerCase().contains(".avif")
												|| listFiles[i].getName().toLowerCase().contains(".heic")
												|| listFiles[i].getName().toLowerCase().contains(".heif")
								) {
									addStringtoArrary(listFiles[i].getUri().toString());
								}
							}
						} catch (Exception ignored) {
						}
					}
					break;
				// Save As result: the PDF stored in app storage under fileOpenAfterConversion is
				// copied into the chosen document, using the same directory rule the tasks used.
				// Opening and the toast run in the finally block, so they happen whether or not
				// the copy succeeded.
				case REQUEST_FILE_SAVE_AS:
					if (data != null) {
						Uri dst = data.getData();
						ContentResolver resolver = getActivity().getContentResolver();
						OutputStream os = null;
						FileInputStream is = null;
						try {
							os = resolver.openOutputStream(dst);
							File file;
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								if (getActivity().getExternalFilesDir(null) != null) {
									file = new File(getActivity().getExternalFilesDir(null), fileOpenAfterConversion);
								} else {
									file = new File(getActivity().getFilesDir(), fileOpenAfterConversion);
								}
							} else {
								file = new File(getActivity().getFilesDir(), fileOpenAfterConversion);
							}
							if (file.exists()) {
								is = new FileInputStream(file);

								int length;
								byte[] buffer = new byte[1024];
								while ((length = is.read(buffer)) != -1) {
									os.write(buffer, 0, length);
									os.flush();
								}
							}
						} catch (Exception e) {
						} finally {
							try {
								if (os != null) {
									os.close();
								}
								if (is != null) {
									is.close();
								}
								if (parentSettingSwith2) {
									openPdf(path);
								}
								Toast.makeText(getActivity(), getString(R.string.message_conversion_complete, dst.getPath()), Toast.LENGTH_LONG).show();

							} catch (Exception ignored) {}
						}
					}
					break;
				// The selector result replaces the whole selection with the returned paths, and
				// the buttons and count label are set to match.
				case REQUEST_IMAGE:
					isScopedStorage = false;
					mSelectPath = data.getStringArrayListExtra("select_result");

					imagesUri.clear();
					for (i = 0; i < mSelectPath.size(); i++) {
						imagesUri.add(mSelectPath.get(i));
					}
					if (imagesUri.size() > 0) {
						button2.setEnabled(true);
						button5.setEnabled(true);
					} else {
						button2.setEnabled(false);
						button5.setEnabled(false);
					}

					if (imagesUri.size() == 1) {
						textview1.setText(R.string.label_one_file);
					} else if (imagesUri.size() == 0) {
						textview1.setText(R.string.label_no_file);
					} else {
						textview1.setText(getString(R.string.label_multiple_file, mSelectPath.size()));
					}
					break;
				// The reorder result replaces the selection with the same items in their new
				// order.
				case REQUEST_CHANGE_POSITION:
					mSelectPath = data.getStringArrayListExtra("mListView");
					imagesUri.clear();
					for (i = 0; i < mSelectPath.size(); i++) {
						imagesUri.add(mSelectPath.get(i));
					}

					if (imagesUri.size() > 0) {
						button2.setEnabled(true);
						button5.setEnabled(true);
					} else {
						button2.setEnabled(false);
						button5.setEnabled(false);
					}
					if (imagesUri.size() == 1) {
						textview1.setText(R.string.label_one_file);
					} else if (imagesUri.size() == 0) {
						textview1.setText(R.string.label_no_file);
					} else {
						textview1.setText(getString(R.string.label_multiple_file, mSelectPath.size()));
					}
					break;
				case REQUEST_IMAGE_BY_TEDPICK:
					break;
			}
		}

	}

	/**
	 * Removes every occurrence of special, then requires the rest to be digits only. "12.5" with
	 * "." gives "125", so true; "-3" gives false. Null or empty input gives false, but "." with
	 * special "." leaves an empty string, which [0-9]* matches, so true.
	 */
	public static boolean isNumeric(String str, String special) {
		if (str == null || "".equals(str)) {
			return false;
		} else {
			if (special != null && !"".equals(special)) {
				str = str.replace(special, "");
			}
			Pattern pattern = Pattern.compile("[0-9]*");
			Matcher isNum = pattern.matcher(str);
			if (!isNum.matches()) {
				return false;
			}
			return true;
		}
	}

	//////////////////////////add list////////////////////////////////
	public void addStringtoArrary(String currentFilePathtoAdd) {
		//imageUri filter
		if (currentFilePathtoAdd == null) {
			// Appends one source to the selection. A null argument is replaced by the activity's
			// currentFilePathtoAdd unless the activity is gone or finishing, and a value that is
			// still null adds nothing.
			final MainActivity activity = (MainActivity) getActivity();
			if (activity != null && !activity.isFinishing()) {
				currentFilePathtoAdd = activity.currentFilePathtoAdd;
			}
		}
		if (currentFilePathtoAdd == null) {
			return;
		}

		if (imagesUri == null || imagesUri.isEmpty()) {
			imagesUri = new ArrayList<>();
		}
		if (mSelectPath == null || mSelectPath.isEmpty()) {
			mSelectPath = new ArrayList<>();
		}

		// Duplicates are found by exact string comparison against imagesUri; a match adds to
		// neither list, but the buttons and label are still refreshed.
		Boolean isDuplicated = false;
		if (imagesUri.size() >0) {
			for (int j = 0; j < imagesUri.size(); j++) {
				if (currentFilePathtoAdd.equals(imagesUri.get(j))) {
					isDuplicated = true;
					break;
				}
			}
		}
		if (!isDuplicated) {
			imagesUri.add(currentFilePathtoAdd);
			mSelectPath.add(currentFilePathtoAdd);
		}

		if (imagesUri.size() > 0) {
			// The null checks on views let this run before onCreateView has bound the widgets.
			if (button2 != null) {
				button2.setEnabled(true);
			}
			if (button5 != null) {
				button5.setEnabled(true);
			}
		} else {
			if (button2 != null) {
				button2.setEnabled(false);
			}
			if (button5 != null) {
				button5.setEnabled(false);
			}
		}
		if (imagesUri.size() == 1) {
			if (textview1 != null) {
				textview1.setText(R.string.label_one_file);
			}
		} else if (imagesUri.size() == 0) {
			if (textview1 != null) {
				textview1.setText(R.string.label_no_file);
			}
		} else {
			if (textview1 != null) {
				// The multi-file label counts mSelectPath, which grows together with imagesUri in
				// this method.
				textview1.setText(getString(R.string.label_multiple_file, mSelectPath.size()));
			}
		}
	}

}
