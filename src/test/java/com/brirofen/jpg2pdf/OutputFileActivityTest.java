/*
 * Tests the two output-file screens. OutputFileActivityAfterQ lists the app's external files
 * folder, and OutputFileActivity lists the folder stored under settings_text. fill writes three
 * one-page PDFs with distinct modification times, plus an empty PDF and a text file that must not
 * appear. rows reads the listed names, and act taps a row and picks one of its six actions: 0
 * opens, 1 deletes, 2 renames, 3 prints, 4 shares and 5 copies through the document picker. Copy
 * results are delivered with request code 1, often after the activity has been recreated. Printing
 * goes to a stub print service that captures the adapter, so its layout and write callbacks can be
 * driven directly.
 */
package com.brirofen.jpg2pdf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.print.IPrintDocumentAdapter;
import android.print.IPrintManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brirofen.jpg2pdf.adapter.PdfDocumentAdapter;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class OutputFileActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	// b.pdf newest, then c.pdf, a.pdf; an empty PDF and a text file are not listed
	private static void fill(File dir) throws Exception {
		dir.mkdirs();
		String[] names = {"a.pdf", "b.pdf", "c.pdf"};
		// Seconds scaled by 1000000 to milliseconds: a at 1e9, c at 2e9, b at 3e9, so newest first
		// gives b, c, a.
		long[] times = {1000, 3000, 2000};
		for (int i = 0; i < 3; i++) {
			File f = new File(dir, names[i]);
			Document doc = new Document();
			PdfWriter.getInstance(doc, new FileOutputStream(f));
			doc.open();
			doc.add(new Paragraph(names[i]));
			doc.close();
			f.setLastModified(times[i] * 1000000L);
		}
		// A zero-length ".pdf" file, which the listing skips.
		new File(dir, "empty.pdf").createNewFile();
		Files.write(new File(dir, "note.txt").toPath(), "text".getBytes());
	}

	/**
	 * Builds each row through the adapter with no recycled view. It checks that each date matches
	 * yyyy-mm-dd hh:mm in shape, then joins the names with spaces, giving "" for an empty list.
	 */
	private static String rows(Activity a) {
		ListView lv = a.findViewById(R.id.lvOutputFiles);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++) {
			android.view.View row = lv.getAdapter().getView(i, null, lv);
			assertTrue(((TextView) row.findViewById(R.id.tvFileDate)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
			sb.append(((TextView) row.findViewById(R.id.tvFileName)).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	// taps a row and picks one of the six actions
	private static void act(Activity a, int row, int action) {
		ListView lv = a.findViewById(R.id.lvOutputFiles);
		// A null view is enough, since the click is handled by position and opens the row's action
		// dialog.
		lv.performItemClick(null, row, row);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The action dialog must list exactly six entries before the chosen index is clicked.
		assertEquals(6, d.getListView().getCount());
		d.getListView().performItemClick(null, action, action);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertProviderUri(Uri uri, String name) {
		assertEquals("content", uri.getScheme());
		// The URI must come from the app's FileProvider, not be a file path.
		assertEquals("com.brirofen.jpg2pdf.fileprovider", uri.getAuthority());
		assertTrue(uri.getPath().endsWith("/" + name));
	}

	private void rename(Activity a, String name) {
		// Always renames row 1 through action 2.
		act(a, 1, 2);
		MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
		d.getInputEditText().setText(name);
		// the dialog refuses an empty name: its OK button is disabled
		assertEquals(!name.isEmpty(), d.getActionButton(DialogAction.POSITIVE).isEnabled());
		if (name.isEmpty()) d.dismiss(); else d.getActionButton(DialogAction.POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void clearProviderCache() {
		// FileProvider keeps its roots in a static cache, stale once a test's storage folders change
		ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
	}

	@Test
	public void afterQListsAppStorageAndRunsEveryAction() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = app.getExternalFilesDir(null);
		fill(dir);
		final PrintDocumentAdapter[] printed = new PrintDocumentAdapter[1];
		// Printing is reported as supported, so the print action goes on to PrintManager.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PRINTING, true);
		// The stub print service keeps the adapter wrapped in the delegate's mDocumentAdapter
		// field and returns no result bundle.
		ShadowServiceManager.addBinderService(Context.PRINT_SERVICE, IPrintManager.class, new IPrintManager.Default() {
			@Override
			public android.os.Bundle print(String job, IPrintDocumentAdapter delegate, PrintAttributes attrs, String pkg, int appId, int userId) {
				printed[0] = ReflectionHelpers.getField(delegate, "mDocumentAdapter");
				return null;
			}
		});

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.menu_output_files);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(OutputFileActivityAfterQ.class.getName(), started.getComponent().getClassName());
		ActivityController<OutputFileActivityAfterQ> c = Robolectric.buildActivity(OutputFileActivityAfterQ.class, started).setup();
		Activity a = c.get();
		// Only the three non-empty PDFs are listed, newest first.
		assertEquals("b.pdf c.pdf a.pdf", rows(a));
		// b.pdf's bytes are the reference for the copy, print and failed-rename checks.
		byte[] b = Files.readAllBytes(new File(dir, "b.pdf").toPath());

		act(a, 0, 0);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertProviderUri(view.getData(), "b.pdf");
		// Share wraps the send intent in a chooser, with the file as EXTRA_STREAM.
		act(a, 0, 4);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertProviderUri(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM), "b.pdf");

		act(a, 0, 5);
		Intent create = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
		// the activity is recreated while the picker is open
		a = c.recreate().get();
		File copy = new File(app.getCacheDir(), "copy.pdf");
		copyTo(a, copy);
		assertArrayEquals(b, Files.readAllBytes(copy.toPath()));
		assertEquals(a.getString(R.string.message_file_is_copied), ShadowToast.getTextOfLatestToast());

		// Robolectric leaves PrintManager's context the Application; a device gives it the activity
		ReflectionHelpers.setField(a.getSystemService(Context.PRINT_SERVICE), "mContext", a);
		act(a, 0, 3);
		PrintDocumentAdapter adapter = printed[0];
		assertTrue(adapter instanceof PdfDocumentAdapter);
		final StringBuilder log = new StringBuilder();
		PrintDocumentAdapter.LayoutResultCallback layout = new PrintDocumentAdapter.LayoutResultCallback() {
			@Override public void onLayoutFinished(PrintDocumentInfo info, boolean changed) { log.append(info.getName()).append(info.getContentType()); }
			@Override public void onLayoutCancelled() { log.append(" cancelled"); }
		};
		PrintAttributes attrs = new PrintAttributes.Builder().build();
		// A normal layout reports the file name and the document content type. The cancelled
		// signal below reports cancellation instead, so the log reads the name, the type, then "
		// cancelled".
		adapter.onLayout(null, attrs, new CancellationSignal(), layout, null);
		CancellationSignal cancelled = new CancellationSignal();
		cancelled.cancel();
		adapter.onLayout(null, attrs, cancelled, layout, null);
		assertEquals("b.pdf" + PrintDocumentInfo.CONTENT_TYPE_DOCUMENT + " cancelled", log.toString());
		File out = new File(app.getCacheDir(), "print.pdf");
		ParcelFileDescriptor pfd = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
		// Writing copies the whole PDF into the given descriptor and reports ALL_PAGES as written.
		adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, pfd, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
			@Override public void onWriteFinished(PageRange[] pages) { log.append(" wrote ").append(pages[0]); }
		});
		assertTrue(log.toString().endsWith(" wrote " + PageRange.ALL_PAGES));
		assertArrayEquals(b, Files.readAllBytes(out.toPath()));

		// c.pdf, row 1, is made unreadable as a PDF, so printing it starts no print job and shows
		// the failure toast instead.
		Files.write(new File(dir, "c.pdf").toPath(), "broken".getBytes());
		printed[0] = null;
		act(a, 1, 3);
		assertNull(printed[0]);
		assertEquals(a.getString(R.string.message_failed_to_print_file), ShadowToast.getTextOfLatestToast());

		// Renaming c.pdf to "new" keeps its place in the list, between b and a.
		rename(a, "new");
		assertTrue(new File(dir, "new.pdf").exists());
		assertEquals("b.pdf new.pdf a.pdf", rows(a));
		rename(a, "");
		assertEquals("b.pdf new.pdf a.pdf", rows(a));
		// a name another PDF has is refused
		rename(a, "b");
		assertEquals(a.getString(R.string.message_failed_to_rename), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(b, Files.readAllBytes(new File(dir, "b.pdf").toPath()));
		assertEquals("b.pdf new.pdf a.pdf", rows(a));

		File old = folder(dir);
		// Action 1 deletes a.pdf, row 2, only after its confirmation dialog's positive button. The
		// refreshed list then shows the old.pdf folder in its place.
		act(a, 2, 1);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(dir, "a.pdf").exists());
		assertEquals("b.pdf new.pdf old.pdf", rows(a));

		// a source deleted while the picker is open is not copied
		act(a, 1, 5);
		new File(dir, "new.pdf").delete();
		copyTo(a, copy);
		assertEquals(a.getString(R.string.message_failed_to_copy_file), ShadowToast.getTextOfLatestToast());
		openVanished(a, old);
	}

	private static void copyTo(Activity a, File copy) {
		// Request code 1 is the one the copy action is answered with in both tests.
		shadowOf(a).callOnActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(copy)));
	}

	// a non-empty folder named like a PDF, as old as a.pdf and listed above it
	private static File folder(File dir) throws Exception {
		File old = new File(dir, "old.pdf");
		// The child makes the folder non-empty, so File.delete cannot remove it.
		new File(old, "x").mkdirs();
		// 1e9 ms equals a.pdf's modification time.
		old.setLastModified(1000000000L);
		return old;
	}

	// the listed folder old.pdf (row 2) is removed, then tapped: the list empties
	private static void openVanished(Activity a, File old) {
		// The child goes first because File.delete cannot remove a non-empty folder.
		new File(old, "x").delete();
		old.delete();
		ListView lv = a.findViewById(R.id.lvOutputFiles);
		// Tapping the vanished entry refreshes the listing, which ends up empty here.
		lv.performItemClick(null, 2, 2);
		assertEquals("", rows(a));
	}

	@Test
	public void outputFileActivityListsTheSavedFolder() throws Exception {
		// The listed folder is MyPDF at the root of external storage, and its path is stored with
		// a trailing slash under settings_text.
		File dir = new File(Environment.getExternalStorageDirectory(), "MyPDF");
		fill(dir);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("settings_text", dir.getPath() + "/").commit();
		ActivityController<OutputFileActivity> c = Robolectric.buildActivity(OutputFileActivity.class).setup();
		Activity a = c.get();
		assertEquals("b.pdf c.pdf a.pdf", rows(a));
		act(a, 0, 0);
		assertProviderUri(shadowOf(a).getNextStartedActivity().getData(), "b.pdf");

		// copy, with the activity recreated while the picker is open
		File old = folder(dir);
		act(a, 0, 5);
		a = c.recreate().get();
		File copy = new File(app.getCacheDir(), "copy.pdf");
		copyTo(a, copy);
		assertArrayEquals(Files.readAllBytes(new File(dir, "b.pdf").toPath()), Files.readAllBytes(copy.toPath()));
		// Row 1 is c.pdf here, and "b" clashes with b.pdf. After the refusal the reloaded list
		// shows old.pdf above a.pdf.
		rename(a, "b");
		assertEquals(a.getString(R.string.message_failed_to_rename), ShadowToast.getTextOfLatestToast());
		assertEquals("b.pdf c.pdf old.pdf a.pdf", rows(a));
		// Row 3 is a.pdf, deleted before the copy result arrives, so the copy fails.
		act(a, 3, 5);
		new File(dir, "a.pdf").delete();
		copyTo(a, copy);
		assertEquals(a.getString(R.string.message_failed_to_copy_file), ShadowToast.getTextOfLatestToast());
		openVanished(a, old);
	}
}
