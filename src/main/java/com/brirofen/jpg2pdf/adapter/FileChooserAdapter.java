/*
 * Backs the output-file list. Each row inflates R.layout.item_file and fills it from one FileInfo:
 * its name, and its modification time formatted as "yyyy-MM-dd HH:mm" in the default locale. The
 * list is held by reference, so counts and rows reflect its current contents.
 */
package com.brirofen.jpg2pdf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirofen.jpg2pdf.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/* rows of the output-file list: name and date of each file */
public class FileChooserAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    // The caller clears and refills this same list, then calls notifyDataSetChanged.
    private ArrayList<FileInfo> mFileLists;
    /**
     * A single formatter is created with the adapter and reused for every row.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public FileChooserAdapter(Context context, ArrayList<FileInfo> fileLists) {
        mInflater = LayoutInflater.from(context);
        mFileLists = fileLists;
    }

    @Override
    public int getCount() {
        return mFileLists.size();
    }

    @Override
    public FileInfo getItem(int position) {
        return mFileLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change when the list is refilled or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Both of its text views are overwritten below, so no
        // stale text stays.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.item_file, parent, false);
        FileInfo fileInfo = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvFileName)).setText(fileInfo.fileName);
        ((TextView) convertView.findViewById(R.id.tvFileDate)).setText(mDateFormat.format(new Date(fileInfo.fileDatetime)));
        return convertView;
    }
}
