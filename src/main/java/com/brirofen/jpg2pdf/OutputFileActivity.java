/*
 * Lists the PDF files in one folder and lets the user open, delete, rename, print, share or copy
 * each one. The folder path is read from the default shared preferences under "settings_text";
 * when that is blank it falls back to a "PDF" folder on external storage. On Android 10 only, PDFs
 * in the app's own files directory are listed too. updateFileItems refills the mFileLists list
 * that the adapter shows, and delete and rename call it again to refresh. Copying is a two-step
 * exchange: copyFileTo stores the source path in currentFileName and opens the document picker,
 * and onActivityResult later reads that field to stream the bytes.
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

public class OutputFileActivity extends AppCompatActivity {

	/**
	 * Request code that lets onActivityResult recognise the create-document result started by
	 * copyFileTo.
	 */
	public static final int COPY_FILE_CODE = 1;

	/**
	 * Records the folder most recently passed to updateFileItems.
	 */
	private String mLastFilePath;

	/**
	 * updateFileItems calls notifyDataSetChanged on this adapter once it exists.
	 */
	private FileChooserAdapter mAdatper;
	/**
	 * Created once, then cleared and refilled in place by updateFileItems rather than replaced.
	 */
	private ArrayList<FileInfo> mFileLists;

	/**
	 * Root folder taken from settingText1 in onCreate; delete and rename both rebuild the list
	 * from here.
	 */
	private String mSdcardRootPath;
	public String settingText1 ="";//default folder
    /**
     * Absolute path of the file chosen for copying, read back in onActivityResult after the picker
     * returns.
     */
    public String currentFileName ="";
	private ListView lvOutputFiles;

	/**
	 * A tapped directory is listed through updateFileItems, and a tapped file opens the action
	 * menu; any exception from building that menu is swallowed.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, 
				View view, int position, long id)
		{
			FileChooserAdapter adapter = (FileChooserAdapter)parent.getAdapter();
			FileInfo selectedItem = adapter.getItem(position);

			if (selectedItem.isDirectory())
			{
				updateFileItems(selectedItem.getFilePath());
			}
			else
			{
                      try {
                          showPDFActions(selectedItem.getFilePath());
                      } catch (Exception ex){
                      }
			}
			
		}
	};
    /**
     * Returns the text after the last '/', for example "/sd/PDF/a.pdf" gives "a.pdf"; a path with
     * no slash gives "" rather than the whole string.
     */
    public String getFileNameWithExt(String filePath ) {
        
        if (TextUtils.isEmpty(filePath))
            return "";
        String FileName="";

        int nPos = filePath.lastIndexOf( "/" );
        if ( nPos != -1 ) {
            FileName =   filePath.substring( nPos + 1 );
        }
        return FileName;
    }

    /**
     * Keeps everything up to and including the last '/', so "/sd/PDF/a.pdf" gives "/sd/PDF/"; a
     * path with no slash gives "".
     */
    public String getFilePathOnly(String filePath){

        if (TextUtils.isEmpty(filePath))
            return "";

        String FilePathOnly="";
        int nPos = filePath.lastIndexOf( "/" );
        if ( nPos != -1 ) {
            FilePathOnly  = filePath.substring(0,nPos+1);
        }
        return FilePathOnly;
    }

    /**
     * Uses mkdir, so only the last path level is created; if a parent is missing it returns false.
     */
    boolean isFolderExists(String folder) {
        File f = new File(folder );
        if ( ! f.exists() ) {  if(    f.mkdir() == false   )  {  return false; }
        }
        return true;
    }
    /**
     * Stores the default folder, which ends in a slash, and writes it synchronously with commit so
     * later reads see it.
     */
    public void  setDefaultFolder() {
        String filename = Environment.getExternalStorageDirectory().toString() + "/PDF/";
        settingText1 =filename;
        SharedPreferences Prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = Prefs.edit();
        edit.putString("settings_text",filename);

        edit.commit();

    }


    public void  getPreference () {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The stored value is trimmed, so a value made only of spaces counts as blank and triggers
        // the default.
        settingText1 = sharedPref.getString("settings_text","").trim();

        if (settingText1==null || "".equals(settingText1) )
        {
            setDefaultFolder();
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // A saved language is applied only when "languageChangedPre" is "1". "zh-rCN" maps to
        // Chinese (China), "0" keeps the device default, and any other value is used as a bare
        // language code. This runs before super.onCreate and setContentView so the layout and
        // title resolve in that locale.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String lang = preferences.getString("languagePref", "0");
        String languageChanged = preferences.getString("languageChangedPre", "0");

        if(lang != null && !lang.equals("") && languageChanged.equals("1")) {
            Locale myLocale;

            if (lang.equals("zh-rCN")) {
                myLocale = new Locale("zh", "CN");
            }else {
                if (lang.equals("0")){
                    myLocale = Locale.getDefault();
                }else{
                    myLocale = new Locale(lang);
                }
            }
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);

        }
    
		super.onCreate(savedInstanceState);
		// The copy source must outlive a recreation while the document picker is open.
		if (savedInstanceState != null) {
			currentFileName = savedInstanceState.getString("currentFileName", "");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		setTitle(R.string.activity_output_title);
		setContentView(R.layout.activity_output_list);

		// The preference must be loaded before the folder is created and listed, because both read
		// settingText1.
		getPreference();  // get from preferences
        isFolderExists(settingText1);// create if not exist.
        mSdcardRootPath = settingText1;
        
        lvOutputFiles = findViewById(R.id.lvOutputFiles);
		lvOutputFiles.setOnItemClickListener(mItemClickListener);
		// This first listing runs while mAdatper is still null, so updateFileItems skips the
		// notify step and the new adapter is built over the filled list.
		setGridViewAdapter(mSdcardRootPath);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("currentFileName", currentFileName);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void setGridViewAdapter(String filePath)
	{
		updateFileItems(filePath);
		mAdatper = new FileChooserAdapter(this, mFileLists);
		lvOutputFiles.setAdapter(mAdatper);
	}

	/**
	 * Clears the list, then appends the non-empty entries whose names contain ".pdf". On Android
	 * 10 it first adds those from the app's files directory, then those from filePath. It sorts
	 * everything together, refreshes the adapter and scrolls to the top.
	 */
	private void updateFileItems(String filePath)
	{
		mLastFilePath = filePath;
		if (mFileLists == null)
		{
			mFileLists = new ArrayList<FileInfo>();
		}
		else if (!mFileLists.isEmpty())
		{
			mFileLists.clear();
		}

		// Matches API 29 exactly; other versions list only filePath.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q )
		{
			//show file from other folder  when android version 10
			File[] appFilesOld;
			String sExternalSdCardState = Environment.getExternalStorageState();
			String externalFileDirectory="";
			// Uses the app-specific external files directory when storage is mounted and that
			// directory is available; otherwise it uses internal app storage.
			if (sExternalSdCardState.equals(Environment.MEDIA_MOUNTED))
			{
				if (getExternalFilesDir(null)!=null) {
					externalFileDirectory = getExternalFilesDir(null).getAbsolutePath();
				}
				else {
					externalFileDirectory = getFilesDir().getAbsolutePath();
				}
			}
			else
			{
				externalFileDirectory =  getFilesDir().getAbsolutePath();
			}
				appFilesOld = folderScan(externalFileDirectory);

			if (appFilesOld != null) {

			for (int i = 0; i < appFilesOld.length; i++)
				{
					if (appFilesOld[i].length() == 0)
						continue;
					// The match is a case-insensitive substring test, so "A.PDF" and
					// "scan.pdf.bak" both pass.
					if (appFilesOld[i].getName().toLowerCase().indexOf(".pdf") == -1)
						//not PDF
							continue;
					else  {
						String path = appFilesOld[i].getAbsolutePath();
						String fileName = appFilesOld[i].getName();
						boolean isDirectory = appFilesOld[i].isDirectory();
						long   fileTime = appFilesOld[i].lastModified();
						FileInfo fileInfo = new FileInfo(path, fileName, isDirectory, fileTime);
						mFileLists.add(fileInfo);
                    }
				}
			}
		}

		// These entries are added after any Android 10 entries and sorted together with them.
		File[] files = folderScan(filePath);
		// A folder that cannot be listed adds nothing, but the list is still sorted and shown.
		if (files == null)
		{
			files = new File[0];
		}
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].length() == 0)
				continue;
			if (files[i].getName().toLowerCase().indexOf(".pdf") == -1)
				continue;

			String path = files[i].getAbsolutePath();
			String name = files[i].getName();
			boolean isDirectory = files[i].isDirectory();
			long   fileTime = files[i].lastModified();

			FileInfo fileInfo = new FileInfo(path, name, isDirectory, fileTime);
			mFileLists.add(fileInfo);
		}

		// The comparator orders by modification time, then type, then name, all descending.
		Collections.sort(mFileLists, new ItemFileNameComparator());

		if (mAdatper != null)
		{
			mAdatper.notifyDataSetChanged();
		}

		// Returns the list view to its first row after each refill.
		lvOutputFiles.setSelection(0);
	}

	/**
	 * File.listFiles returns null when the path is not a readable directory; updateFileItems turns
	 * that into an empty array.
	 */
	private File[] folderScan(String path)
	{
		return new File(path).listFiles();
	}

	private class ItemFileNameComparator implements Comparator<FileInfo>
	{

		/**
		 * Builds "time-type-name" keys and compares them as strings with rhs and lhs swapped,
		 * giving descending order. For example, "2000-0-a.pdf" comes before "1000-0-b.pdf". With
		 * equal times, a directory ("-1-") comes before a file ("-0-"). Then "b.pdf" comes before
		 * "a.pdf".
		 */
		public int compare(FileInfo lhs, FileInfo rhs)
		{

			//For sort: newest first, compared as "datetime-type-name" strings.
			String lhs_str = "";
			String rhs_str ="";

			if (lhs.fileType == FileInfo.FileType.DIRECTORY) {
				lhs_str=(String.valueOf(lhs.fileDatetime) + "-1-" + lhs.fileName.toLowerCase());
			} else{
				lhs_str=(String.valueOf(lhs.fileDatetime) + "-0-" + lhs.fileName.toLowerCase());
			}

			if (rhs.fileType == FileInfo.FileType.DIRECTORY) {
				rhs_str=(String.valueOf(rhs.fileDatetime) + "-1-" + rhs.fileName.toLowerCase());
			} else{
				rhs_str=(String.valueOf(rhs.fileDatetime) + "-0-" + rhs.fileName.toLowerCase());
			}

			return rhs_str.compareTo(lhs_str);

		}

	}


  /**
   * From Android 7 the file is exposed as a content URI through the app's FileProvider authority;
   * older versions use a plain file URI. Any failure, such as no installed PDF viewer, shows the
   * no-reader message.
   */
  private void openPdf(String filename) {
	  try {
		  Uri path;
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			  path = FileProvider.getUriForFile(this, "com.brirofen.jpg2pdf.fileprovider", new File(filename));
		  } else {
			  path = Uri.fromFile(new File(filename));
		  }

		  Intent intent = new Intent(Intent.ACTION_VIEW);
		  intent.addCategory(Intent.CATEGORY_DEFAULT);
		  intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  intent.setDataAndType(path, "application/pdf");
		  startActivity(intent);

	  } catch (Exception e)
      {
			Toast.makeText(this, R.string.message_no_app_to_read, Toast.LENGTH_LONG).show();
       }
    }

	/**
	 * Builds a content URI the same way as openPdf and sends it through a chooser with read
	 * permission granted. Failures show the same no-reader message.
	 */
	private void shareFile(String filename) {
		try {
			Uri path;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				path = FileProvider.getUriForFile(this,"com.brirofen.jpg2pdf.fileprovider",new File(filename));
			} else {
				path = Uri.fromFile(new File(filename));
			}

			Intent emailIntent = new Intent();
			emailIntent.setAction(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
			emailIntent.putExtra(Intent.EXTRA_TEXT, "Check the PDF file attached.");
			emailIntent.setType("application/pdf");
			emailIntent.putExtra(Intent.EXTRA_STREAM, path);
			emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(emailIntent, "Sharing"));

		} catch (Exception e) {
			Toast.makeText(this, R.string.message_no_app_to_read, Toast.LENGTH_LONG).show();
	      }
	    }



	/**
	 * Works like getFileNameWithExt, but an empty path or one without a slash gives "output" as
	 * the suggested document title.
	 */
	public String getCopyTitle(String filePath ) {

		if (TextUtils.isEmpty(filePath))
			return "output";
		String FileName="output";

		int nPos = filePath.lastIndexOf( "/" );
		if ( nPos != -1 ) {
			FileName =   filePath.substring( nPos + 1 );
		}
		return FileName;
	}


     /**
      * currentFileName must be set before the picker opens, because onActivityResult copies from
      * it. It is also saved in onSaveInstanceState so it survives the activity being recreated.
      */
     void  copyFileTo(String filename)  {
   	  this.currentFileName = filename;
	    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
	    intent.addCategory(Intent.CATEGORY_OPENABLE);
	    intent.setType("application/pdf");
	    intent.putExtra(Intent.EXTRA_TITLE, getCopyTitle(filename));
	    startActivityForResult(intent, COPY_FILE_CODE);
      }

	/**
	 * Deletes only when OK is pressed. A file that no longer exists is ignored without a message,
	 * and a successful delete relists the root folder.
	 */
	void  confirmDeleteFile(final String filename)  {
   	  AlertDialog.Builder   builder = new AlertDialog.Builder(this);
   	  builder.setTitle(R.string.menu_delete_file);
   	  builder.setMessage(R.string.message_are_you_sure_to_delete);
   	  builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
   	  public void onClick(DialogInterface dialoginterface, int i) {
   		  File f = new File(filename);

   		  if (f.exists())
   		  {

           if (f.delete())
           {
               updateFileItems(mSdcardRootPath);
          	   Toast.makeText(OutputFileActivity.this, R.string.message_file_is_deleted, Toast.LENGTH_LONG).show();
           }
           else
           {
           	Toast.makeText(OutputFileActivity.this, R.string.message_failed_to_delete, Toast.LENGTH_LONG).show();
           }
   		  }

        }});
   	  builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
   	  public void onClick(DialogInterface dialoginterface, int i) {

        }});
   	  builder.show();
     }

	private void renameFile(final String filename) {

		new MaterialDialog.Builder(this)
				.title(R.string.menu_rename_file)
				.content(getFilePathOnly(filename))
				.positiveText(R.string.btn_ok)
				.input("", getFileNameWithExt(filename), false, new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {


                          if (input != null) {
                          	String newfileName = input.toString();
                          	if (newfileName!= null && !newfileName.equals("") ) {

								File f = new File(filename);

								String pathOnly = "";
								// Splitting "/sd/PDF/a.pdf" gives "", "sd", "PDF", "a.pdf".
								// Joining all but the last part gives "//sd/PDF", and java.io.File
								// collapses the doubled slash.
								String[] tempAry = filename.split("/");
								for (int i = 0; i < tempAry.length - 1; i++) {
									pathOnly = pathOnly + "/" + tempAry[i];
								}
								// ".pdf" is appended only when it appears nowhere in the name, so
								// "report" becomes "report.pdf" but "a.pdf.old" stays unchanged.
								if (newfileName.toLowerCase().indexOf(".pdf") == -1) {
									newfileName = newfileName + ".pdf";
								}

								// The list is rebuilt from the root folder, not from
								// mLastFilePath.
								// A name that another file in the folder has is refused.
								File newFile = new File(pathOnly + "/" + newfileName);
								// Renaming to the file's own name is allowed. Any other existing
								// target is refused before renameTo is tried, and both cases show
								// the failure message.
								if ((newFile.equals(f) || !newFile.exists()) && f.renameTo(newFile)) {
		   		                   updateFileItems(mSdcardRootPath);
		   		                   Toast.makeText(OutputFileActivity.this, R.string.message_file_is_renamed, Toast.LENGTH_LONG).show();
		                        }
		           	       else
		           	      {
		           		   Toast.makeText(OutputFileActivity.this, R.string.message_failed_to_rename, Toast.LENGTH_LONG).show();
                        }

                        }   else  {//no name
		           		            Toast.makeText(OutputFileActivity.this, R.string.message_filename_cannot_be_blank, Toast.LENGTH_LONG).show();
                           }
                        }
					}

				}).show();

	}

    /**
     * Prints the PDF file with the Android framework's PrintManager
     */
    private void doPrint(String path) {
        // Nothing is printed while the activity is finishing. The file is first parsed with
        // PdfReader so that a damaged PDF fails with a message before the print dialog opens.
        if (!isFinishing()) {
            try {
               //check error first.
           new PdfReader(path);
        } catch (Exception e)
           {
           Toast.makeText(this, R.string.message_failed_to_print_file, Toast.LENGTH_LONG).show();
           return;
         }

            try {
                // Get a print manager instance
                PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

                // Set job name, which will be displayed in the print queue
                String jobName = "PDF";

                // Start a print job, passing in a PrintDocumentAdapter implementation
                // to handle the generation of a print document
                PdfDocumentAdapter adapter = new PdfDocumentAdapter( path);
                // Passes null attributes, so the print dialog starts with its default settings.
                printManager.print(jobName,
                        adapter,
                        null);
            } catch (Exception e) {
                Toast.makeText(this, R.string.message_failed_to_print_file, Toast.LENGTH_LONG).show();
            }
        }
    }



	/**
	 * The listener dispatches by array index, so the order of items must stay in step with the
	 * branches: 0 open, 1 delete, 2 rename, 3 print, 4 share, 5 copy.
	 */
	void  showPDFActions(final String filename)
   {
	   final String[] items = {getString(R.string.menu_open_file),
			   getString(R.string.menu_delete_file),
			   getString(R.string.menu_rename_file),
			   getString(R.string.menu_print_file),
			   getString(R.string.menu_share_file),
			   getString(R.string.menu_copy_file_to)};

       final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(OutputFileActivity.this);
       builder.setTitle("Action:");
          builder.setItems(items, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int item) {
               if (item==0){
                   openPdf(filename);
               }
               else  if (item==1){
                   confirmDeleteFile(filename);
               }
               else  if (item==2){
                   renameFile(filename);
               }
			   else  if (item==4){
				   shareFile(filename);
			   }
			   else  if (item==5){
				  copyFileTo(filename);
			   }
			   else  if (item==3){
				   // Printing through PdfDocumentAdapter is used only on Android 5 or later; older
				   // versions get a message instead.
				   if( Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
					   doPrint(filename);
				   }else{
     	          Toast.makeText(OutputFileActivity.this, R.string.message_this_finction_requires_android_5,Toast.LENGTH_LONG).show();
				   }
			    }
       }
   });
          builder.show();
   }

    
  @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);

        // Handles only the create-document result from copyFileTo with a returned Uri. Cancelling
        // leaves nothing to copy.
        if (requestCode == COPY_FILE_CODE && resultCode == Activity.RESULT_OK && returnedIntent != null) {

            Uri destinationUri = returnedIntent.getData();
            ContentResolver cr   = getContentResolver();
            OutputStream  outOS = null;
            FileInputStream input = null;
            boolean copied = false;
            try {
              	  // The destination is opened before the source is checked, so a missing source
              	  // can leave an empty document behind.
              	  outOS = cr.openOutputStream(destinationUri);
		
                  File f = new File(currentFileName);

                  if (f.exists()) {
                     input = new FileInputStream(f);
                  } else {
                        // A vanished source shows the failure and returns; finally still closes the
                        // destination stream.
                        Toast.makeText(this, R.string.message_failed_to_copy_file, Toast.LENGTH_LONG).show();
                        return;
                    }
		  int len = 0;
                  // Copies in 1 KB chunks and flushes after each write.
                  byte[] buffer = new byte[1024];
                  while ((len = input.read(buffer)) != -1) {
                  outOS.write(buffer, 0, len);
                  outOS.flush();
                  }
                  // Set only after the whole loop finishes; the success toast in finally depends
                  // on it, so a read or write error shows only the failure message.
                  copied = true;
			  
              }catch (Exception iex) {
                  Toast.makeText(this, R.string.message_failed_to_copy_file, Toast.LENGTH_LONG).show();
			  }finally {
               // Closing the destination first flushes the copied data. If either close throws,
               // the remaining close and the success toast are skipped.
               try {
                   // Clean up and close streams
                   if (outOS != null) {
                       outOS.close();
                  }
                  if (input != null) {
                      input.close();
                  }
                  if (copied) {
                      Toast.makeText(this, R.string.message_file_is_copied, Toast.LENGTH_LONG).show();
                  }
				 }catch (Exception ex2) {
			      }
	        }
       }
	}
  
}
