/*
 * Binds a list of FileDisData to explorer rows. Each row gets an icon from the type code that
 * FileUtil.getFileType gives for its path, the file name, and a check box that mirrors the row's
 * checked flag. The list is held by reference, so setFileNames only swaps it, and the caller must
 * call notifyDataSetChanged for the rows to redraw.
 */
package com.privono.im.imcore.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.privono.im.imcore.R;

import java.util.List;

/**
 * Rows of FileExplorerActivity: type icon, file name and, for files, the selection box.
 */
public class FileExplorerAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<FileDisData> files;

    public FileExplorerAdapter(Context context, List<FileDisData> files) {
        this.inflater = LayoutInflater.from(context);
        this.files = files;
    }

    public void setFileNames(List<FileDisData> files) {
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay only as long as the list stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the state of the row it last showed, so every view below, the check
        // box included, is set again on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_file_explorer, parent, false);
        }
        FileDisData data = files.get(position);
        String path = data.getFilePath();
        int type = FileUtil.getFileType(path);
        ((ImageView) convertView.findViewById(R.id.file_item_icon)).setImageResource(MToolBox.getFileImage(type));
        ((TextView) convertView.findViewById(R.id.file_item_name)).setText(FileUtil.getFileName(path));
        CheckBox check = (CheckBox) convertView.findViewById(R.id.file_item_check);
        // Per the class comment only files show the box, so code 1 marks the rows that are not
        // files. INVISIBLE rather than GONE keeps the box's space, so the names stay aligned.
        check.setVisibility(type == 1 ? View.INVISIBLE : View.VISIBLE);
        check.setChecked(data.isChecked());
        return convertView;
    }
}
