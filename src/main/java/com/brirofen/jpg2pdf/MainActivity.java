package com.brirofen.jpg2pdf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements FolderChooserDialog.FolderCallback {
	private static final int REQUEST_PERMISSIONS = 1;
	private static final String TAG_CONVERT = "FragmentConvert";

	public String settingText1 = "";//output folder
	public String subFolder = "PDF";//Downloads subfolder from R on
	public String settingList1 = "3";//file naming mode
	public Boolean settingSwith = false;//overwrite
	public Boolean settingSwith2 = true;//open after conversion
	public Boolean settingSwith3 = false;//save as
	public String currentFilePathtoAdd;

	/**
	 * Returns length random characters, digits only when numberOnly is true, e.g. "4071935268".
	 */
	public static String createRandom(boolean numberOnly, int length) {
		String table = numberOnly ? "0123456789" : "0123456789abcdefghijklmnopqrstuvwxyz";
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(table.charAt(random.nextInt(table.length())));
		}
		return sb.toString();
	}

	public void setDefaultFolder() {
		String filename = Environment.getExternalStorageDirectory().toString() + "/PDF/";
		settingText1 = filename;
		SharedPreferences Prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = Prefs.edit();
		edit.putString("settings_text", filename);
		edit.commit();
	}

	/**
	 * Reads the settings screen's values into the public fields that FragmentConvert uses. An
	 * empty output folder falls back to "/PDF/" under external storage, as in OutputFileActivity.
	 */
	public void getPreference() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		settingText1 = sharedPref.getString("settings_text", "").trim();
		if ("".equals(settingText1)) {
			setDefaultFolder();
		}
		subFolder = sharedPref.getString("settings_subfolder", "PDF").trim();
		settingList1 = sharedPref.getString("settings_list", "3");
		settingSwith = sharedPref.getBoolean("settings_switch", false);
		settingSwith2 = sharedPref.getBoolean("settings_switch2", true);
		settingSwith3 = sharedPref.getBoolean("settings_switch3", false);
	}

	/**
	 * The PDF's name without ".pdf" for naming mode settingList1: "1" adds the date and time, e.g.
	 * "photo_20240131_142502", "2" adds six random digits, and "0" and "3" (ask each time) keep
	 * the first image's name.
	 */
	public String createFileNameEx(String nameNoExt, String firstImage) {
		if ("1".equals(settingList1)) {
			return nameNoExt + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		} else if ("2".equals(settingList1)) {
			return nameNoExt + "_" + createRandom(true, 6);
		}
		return nameNoExt;
	}

	public boolean isFileExists(String path) {
		return new File(path).exists();
	}

	/**
	 * Deletes by absolute path. Context.deleteFile takes only a name in the app's files dir and
	 * throws for a path with a separator.
	 */
	@Override
	public boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/**
	 * Same rule as the other screens: the saved language is applied only once it was changed in
	 * settings. It runs before super.onCreate and setContentView.
	 */
	static void applySavedLanguage(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String lang = preferences.getString("languagePref", "0");
		String languageChanged = preferences.getString("languageChangedPre", "0");
		if (lang != null && !lang.equals("") && languageChanged.equals("1")) {
			Locale myLocale;
			if (lang.equals("zh-rCN")) {
				myLocale = new Locale("zh", "CN");
			} else if (lang.equals("0")) {
				myLocale = Locale.getDefault();
			} else {
				myLocale = new Locale(lang);
			}
			Resources res = context.getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			conf.locale = myLocale;
			res.updateConfiguration(conf, dm);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		applySavedLanguage(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, FragmentConvert.newInstance("convert"), TAG_CONVERT)
					.commit();
		}
		getPreference();

		// FragmentConvert only checks these permissions; without them it falls back to the
		// system pickers.
		String[] permissions;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
		} else {
			permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		}
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_output_files) {
			// Below R the PDFs are in the chosen folder; from R on they are in app-specific
			// storage, which OutputFileActivityAfterQ lists.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
				startActivity(new Intent(this, OutputFileActivity.class));
			} else {
				startActivity(new Intent(this, OutputFileActivityAfterQ.class));
			}
			return true;
		} else if (itemId == R.id.menu_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Adds every image file directly in the chosen folder to the convert screen's list.
	 */
	@Override
	public void onFolderSelection(@NonNull FolderChooserDialog dialog, @NonNull File folder) {
		FragmentConvert fragment = (FragmentConvert) getSupportFragmentManager().findFragmentByTag(TAG_CONVERT);
		File[] files = folder.listFiles();
		if (fragment == null || files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isFile() && (name.endsWith(".jpg")
					|| name.endsWith(".jpeg")
					|| name.endsWith(".bmp")
					|| name.endsWith(".png")
					|| name.endsWith(".webp")
					|| name.endsWith(".gif")
					|| name.endsWith(".avif")
					|| name.endsWith(".heic")
					|| name.endsWith(".heif"))) {
				currentFilePathtoAdd = file.getAbsolutePath();
				fragment.addStringtoArrary(currentFilePathtoAdd);
			}
		}
	}

	@Override
	public void onFolderChooserDismissed(@NonNull FolderChooserDialog dialog) {
	}
}
