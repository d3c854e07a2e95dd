/*
 * Lists the PDF files in the app's own storage folder and offers open, delete, rename, print,
 * share and copy-out actions for each one. onCreate applies any saved language, picks the root
 * folder and fills the list through setGridViewAdapter and updateFileItems. Tapping a file opens
 * showPDFActions, which hands the path to one action method. Copying takes two steps: copyFileTo
 * records the source path in currentFileName and starts the system document picker, and
 * onActivityResult later streams that file to the chosen location. currentFileName is kept in the
 * saved instance state so the copy still works if the activity is recreated between those two
 * steps.
 */
package com.brirofen.jpg2pdf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.brirofen.jpg2pdf.adapter.FileChooserAdapter;
import com.brirofen.jpg2pdf.adapter.FileInfo;
import com.brirofen.jpg2pdf.adapter.PdfDocumentAdapter;
import com.afollestad.materialdialogs.MaterialDialog;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class OutputFileActivityAfterQ extends AppCompatActivity {

    /**
     * Root folder chosen in onCreate; delete and rename reload the list from this folder, not from
     * mLastFilePath.
     */
    private String mSdcardRootPath;
    /**
     * Folder most recently listed by updateFileItems.
     */
    private String mLastFilePath;
    /**
     * The same list instance is handed to the adapter in setGridViewAdapter, so updateFileItems
     * must clear and refill it in place rather than replace it, or the adapter would keep showing
     * the old entries.
     */
    private ArrayList<FileInfo> mFileLists;
    private FileChooserAdapter mAdatper;

    private ListView lvOutputFiles;

    public String settingText1 = "";

    /**
     * Absolute path of the file being copied out; written by copyFileTo and read by
     * onActivityResult once the picker returns.
     */
    public String currentFileName = "";

    //request code
    public final static int COPY_FILE_CODE = 1;


    /**
     * Returns the text after the last slash, e.g. "/a/b/x.pdf" gives "x.pdf"; a path with no slash
     * gives "" rather than the input. Used to prefill the rename input.
     */
    public String getFileNameWithExt(String fullPathName) {
        if (TextUtils.isEmpty(fullPathName))
            return "";
        int pos = fullPathName.lastIndexOf("/");
        if (pos != -1)
            return fullPathName.substring(pos + 1);
        else
            return "";
    }

    /**
     * Returns everything up to and including the last slash, e.g. "/a/b/x.pdf" gives "/a/b/";
     * shown as the rename dialog's text.
     */
    public String getFilePathOnly(String fullPathName) {
        if (TextUtils.isEmpty(fullPathName))
            return "";
        int pos = fullPathName.lastIndexOf("/");
        if (pos != -1)
            return fullPathName.substring(0, pos + 1);
        else
            return "";
    }

    /**
     * Returns true if the folder already exists or if mkdir creates it; mkdir creates only the
     * last level, so it fails when a parent folder is missing.
     */
    boolean isFolderExists(String folderName) {
        File dir = new File(folderName);
        if (!dir.exists()) {
            if (dir.mkdir()) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // for adapt other language
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        // The override applies only when languageChangedPre is "1". "zh-rCN" maps to Chinese
        // (China), "0" to the device default, and any other value is used as a bare language code.
        String language2 = preference.getString("languagePref","0"); // 0=default
        String changed = preference.getString("languageChangedPre","0"); // 1=changed
        if(language2 != null && !language2.equals("") && changed.equals("1")) {
            Locale locale;
            if(language2.equals("zh-rCN"))
                locale = new Locale("zh", "CN");
            else if(language2.equals("0")) // auto
                locale = Locale.getDefault();
            else
                locale = new Locale(language2);
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();

            Configuration config = resources.getConfiguration();
            config.locale = locale;
            // Done before super.onCreate and setContentView so that the strings and layout below
            // are loaded in the chosen locale.
            resources.updateConfiguration(config, dm);
        }

        super.onCreate(savedInstanceState);
        // The copy source must outlive a recreation while the document picker is open.
        if (savedInstanceState != null)
            currentFileName = savedInstanceState.getString("currentFileName", "");
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.activity_output_title);

        setContentView(R.layout.activity_output_list);

        // for Android 10 and later versions

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {   // android 10
            // Uses app-specific external storage when it is mounted and available, otherwise
            // internal app storage; neither needs a storage permission.
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                // prefer the app-specific external storage
                if (getExternalFilesDir(null) != null) {
                    mSdcardRootPath = getExternalFilesDir(null).getAbsolutePath();
                } else {
                    mSdcardRootPath = getFilesDir().getAbsolutePath();
                }

            } else {
                mSdcardRootPath = getFilesDir().getAbsolutePath();
            }

        }

        lvOutputFiles = findViewById(R.id.lvOutputFiles);
        // Set before the adapter exists; the listener reads the adapter from the view on each
        // click, so order does not matter here.
        lvOutputFiles.setOnItemClickListener(mItemClickListener);
        // Fills the list from the root folder chosen above.
        setGridViewAdapter(mSdcardRootPath);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentFileName", currentFileName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home)
            finish();
        else // do not support other menu items
            return super.onOptionsItemSelected(item);

        return true;
    }

        /* click one item (path) */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            // Directories open as a new listing and files open the action menu; any exception from
            // the menu is ignored.
            FileInfo lvItem = ((FileChooserAdapter) adapter.getAdapter())
                    .getItem(position);
            if (lvItem.isDirectory()) {
                updateFileItems(lvItem.getFilePath());
            } else {
                try {
                    showPDFActions(lvItem.getFilePath());
                } catch (Exception e) {
                }


            }
        }
    };

    /* set file list */
    private void setGridViewAdapter(String filePath) {
        // Fills mFileLists before the adapter is built, so the adapter starts with data; mAdatper
        // is still null on this first call, so updateFileItems skips its notify.
        updateFileItems(filePath);
        mAdatper = new FileChooserAdapter(this, mFileLists);
        lvOutputFiles.setAdapter(mAdatper);
    }

    private void updateFileItems(String filePath) {
        mLastFilePath = filePath;
        if (mFileLists == null)
            mFileLists = new ArrayList<FileInfo>();
        if (!mFileLists.isEmpty())
            mFileLists.clear();

        // listFiles returns null when the path is not a readable folder.
        File[] files = folderScan(filePath);
        // When the folder cannot be listed, the list stays empty, and the adapter is still
        // notified.
        if (files == null)
            files = new File[0];

        for (int i = 0; i < files.length; i++) {
            // Both filters below apply to folders too, so a folder is listed only if its name
            // contains ".pdf".
            if (files[i].length() != 0) { // did not show 0 byte files
                String lastfileName = files[i].getName().toLowerCase();
                // Case-insensitive "contains" test, so "Scan.PDF" and "a.pdf.bak" both pass.
                if (lastfileName.indexOf(".pdf") != -1) {
                    String fileAbsolutePath = files[i].getAbsolutePath();
                    String fileName = files[i].getName();
                    boolean isDirectory = files[i].isDirectory();
                    long fileLastModify = files[i].lastModified();
                    FileInfo fileInfo = new FileInfo(fileAbsolutePath, fileName,
                            isDirectory, fileLastModify);
                    mFileLists.add(fileInfo);
                }

            }
        }

        // Sorted after the scan so each reload, including after a delete or rename, shows newest
        // first.
        Collections.sort(mFileLists, new ItemFileNameComparator());

        if (mAdatper != null) {
            mAdatper.notifyDataSetChanged();
        }

        // Scrolls the list back to the top after each reload.
        lvOutputFiles.setSelection(0); // first one on screen
    }

    /* list files in folder */
    private File[] folderScan(String filePath) {
        return new File(filePath).listFiles();
    }

    /* newest first */
    private class ItemFileNameComparator implements Comparator<FileInfo> {
        /**
         * Builds a string key of modified time, folder flag and lower-case name, then compares rhs
         * to lhs so larger keys come first. For example, keys "1700000005000-0-a.pdf" and
         * "1700000000000-0-b.pdf" put a.pdf first. When two times are equal, folders ("1") come
         * before files ("0"), and names then sort in reverse, so "b.pdf" comes before "a.pdf".
         */
        public int compare(FileInfo lhs, FileInfo rhs) {
            String lhsStr = lhs.fileDatetime + "-" + (lhs.fileType == FileInfo.FileType.DIRECTORY ? "1" : "0") + "-" + lhs.fileName.toLowerCase();
            String rhsStr = rhs.fileDatetime + "-" + (rhs.fileType == FileInfo.FileType.DIRECTORY ? "1" : "0") + "-" + rhs.fileName.toLowerCase();
            return rhsStr.compareTo(lhsStr);
        }
    }
    private void openPdf(String filePath) {
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile( this, "com.brirofen.jpg2pdf.fileprovider", new File(filePath));
            } else {
                uri = Uri.fromFile(new File(filePath));
            }
            Intent intent = new Intent( Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType( uri, "application/pdf");
            startActivity(intent);
        } catch ( Exception e) {
            Toast.makeText(this, R.string.message_no_app_to_read, Toast.LENGTH_LONG).show();;
        }
    }
    /**
     * The parameter is the file's full path. The chooser lets the user pick the target app, and
     * the read grant lets that app open the content URI.
     */
    private void shareFile(String title) {
        try {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile( this, "com.brirofen.jpg2pdf.fileprovider", new File(title));
            } else {
                uri = Uri.fromFile(new File(title));
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Check the PDF file attached.");
            shareIntent.setType("application/pdf");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(shareIntent, "Sharing"));
        } catch (Exception e) {
            Toast.makeText(this, R.string.message_no_app_to_read, Toast.LENGTH_LONG).show();;
        }
    }


    /**
     * Like getFileNameWithExt, but falls back to "output" so the picker always gets a suggested
     * name.
     */
    public String getCopyTitle(String fullPathName) {
        if (TextUtils.isEmpty(fullPathName))
            return "output";
        int pos = fullPathName.lastIndexOf("/");
        if (pos != -1)
            return fullPathName.substring(pos + 1);
        else
            return "output";
    }
    /**
     * The path must be stored before the picker starts because the result arrives later in
     * onActivityResult, and the picker only gives back a destination URI.
     */
    void copyFileTo(String filename) {

        currentFileName = filename;
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_TITLE, getCopyTitle(filename));
        startActivityForResult(intent, COPY_FILE_CODE);
    }

    /**
     * Deletes only after the user confirms. If the file is already gone, nothing happens and no
     * toast is shown.
     */
    void confirmDeleteFile(final String filename) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.menu_delete_file);
        builder.setMessage(R.string.message_are_you_sure_to_delete);

        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                File file = new File(filename);
                if (file.exists()) {
                    if (file.delete()) {
                        // Reloads the root folder so the deleted entry disappears.
                        updateFileItems(mSdcardRootPath);
                        Toast.makeText(OutputFileActivityAfterQ.this, R.string.message_file_is_deleted, Toast.LENGTH_LONG).show();;
                    } else {
                        Toast.makeText(OutputFileActivityAfterQ.this, R.string.message_failed_to_delete, Toast.LENGTH_LONG).show();;
                    }
                }
            }
        });

        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();

    }

    private void renameFile(final String filename) {
        // The input starts with the current file name, and the false argument tells the dialog not
        // to accept empty input.
        new MaterialDialog.Builder(this)
                .title(R.string.menu_rename_file)
                .content(getFilePathOnly(filename))
                .positiveText(R.string.btn_ok)
                .input("",getFileNameWithExt(filename), false,new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (input != null) {
                            String newName = input.toString();
                            if (newName != null && !newName.equals("")) {
                                File nameFile = new File(filename);
                                // Rebuilds the folder from the path parts: "/a/b/x.pdf" splits to
                                // "", "a", "b", "x.pdf", and the loop yields "//a/b". java.io.File
                                // collapses the repeated slash, so the new file is "/a/b/<name>".
                                String path[] = filename.split("/");
                                String newFolderPath = "";
                                for (int i=0; i<path.length-1; i++)
                                    newFolderPath += "/" + path[i];

                                String name = newName.toLowerCase();
                                // Adds ".pdf" when the name lacks it, e.g. "Report" becomes
                                // "Report.pdf"; "Report.PDF" is kept as typed.
                                if (name.indexOf(".pdf") == -1) // no .pdf extension, add it
                                    name = newName + ".pdf";
                                else
                                    name = newName;

                                // A name that another file in the folder has is refused.
                                File newFile = new File(newFolderPath + "/" + name);
                                // Renaming to the same path is allowed. Otherwise an existing file
                                // at the target blocks the rename, so nothing is overwritten.
                                // renameTo returning false also counts as a failure.
                                if ((newFile.equals(nameFile) || !newFile.exists()) && nameFile.renameTo(newFile)) {
                                    updateFileItems(mSdcardRootPath);
                                    Toast.makeText(OutputFileActivityAfterQ.this, R.string.message_file_is_renamed, Toast.LENGTH_LONG).show();;
                                } else {
                                    Toast.makeText(OutputFileActivityAfterQ.this, R.string.message_failed_to_rename, Toast.LENGTH_LONG).show();;
                                }
                            } else {
                                Toast.makeText(OutputFileActivityAfterQ.this, R.string.message_filename_cannot_be_blank, Toast.LENGTH_LONG).show();;
                            }

                        }
                    }
                }).show();

    }



    private void doPrint(String filePath) {

        // Skips printing if the activity is closing, since the print dialog needs a live activity.
        if (isFinishing())
            return;

        try { // try to read the PDF file
            // Parsing the file with PdfReader first means an unreadable or damaged PDF gives a
            // toast instead of a failed print job.
            new PdfReader(filePath);
        } catch ( Exception e) {
            try {
                Toast.makeText(this, R.string.message_failed_to_print_file, Toast.LENGTH_LONG).show();;
                return;
            } catch (Exception e2) {
                // ignore
            }
            return;
        }

        try {
            // Print the document
            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            // "PDF" is the print job name; PdfDocumentAdapter supplies the file's pages to the
            // print framework.
            printManager.print("PDF", new PdfDocumentAdapter(filePath), null);
        } catch (Exception e) {
            Toast.makeText(this, R.string.message_failed_to_print_file, Toast.LENGTH_LONG).show();
        }
    }


    void showPDFActions(final String filename) {
        // The positions in this array are the indexes checked below: 0 open, 1 delete, 2 rename, 3
        // print, 4 share, 5 copy. Reordering the array means changing the branches to match.
        String[] actionList = { getString(R.string.menu_open_file), getString(R.string.menu_delete_file), getString(R.string.menu_rename_file), getString(R.string.menu_print_file), getString(R.string.menu_share_file), getString(R.string.menu_copy_file_to)};

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Action:");
        builder.setItems(actionList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    openPdf(filename);
                } else if (which == 1) {
                    confirmDeleteFile(filename);
                } else if (which == 2) {
                    renameFile(filename);
                } else if (which == 4) {
                    shareFile(filename);
                } else if (which == 5) {
                    copyFileTo(filename);
                } else if (which == 3) {
                    // The print path is used only on Android 5 and later; older versions get a
                    // toast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        doPrint(filename);
                    } else {
                        Toast.makeText(OutputFileActivityAfterQ.this, R.string.message_this_finction_requires_android_5, Toast.LENGTH_LONG).show();;
                    }
                }
            }
        });

        builder.show();
    }

    //save pdf file into public places.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Runs only for the copy request when the user picked a destination; if the user cancels,
        // nothing happens.
        if (requestCode == COPY_FILE_CODE && resultCode == Activity.RESULT_OK) {

            Uri uri = null;
            if (resultData != null) {
                uri = resultData.getData();

                ContentResolver cr = getContentResolver();
                OutputStream outputStream = null;
                FileInputStream fis = null;
                boolean failed = false;
                try {

                    // Opens the URI the picker created; the source is the path saved earlier in
                    // currentFileName, which is restored after recreation.
                    outputStream = cr.openOutputStream(uri);

                    File file = new File(currentFileName);

                    if (file.exists()) {

                        fis = new FileInputStream(file);
                        // Copies in 1 KB chunks and flushes after each write.
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = fis.read(buf)) != -1) {
                            outputStream.write(buf, 0, len);
                            outputStream.flush();
                        }
                    } else {
                        // If the source vanished since the picker opened, a failure is reported;
                        // the created destination document is left as is.
                        failed = true;
                        Toast.makeText(this, R.string.message_failed_to_copy_file, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    failed = true;
                    Toast.makeText(this, R.string.message_failed_to_copy_file, Toast.LENGTH_LONG).show();;
                } finally {
                    try {
                        // Both streams are closed whether or not the copy succeeded.
                        if (outputStream != null) outputStream.close();
                        if (fis != null) fis.close();
                        // The success message appears only when the source existed and no
                        // exception occurred during the copy. It is skipped if closing a stream
                        // throws.
                        if (!failed)
                            Toast.makeText(this, R.string.message_file_is_copied, Toast.LENGTH_LONG).show();;
                    } catch (Exception e) {
                    }
                }

            }
        }

    }

}
