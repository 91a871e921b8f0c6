/*
 * Lets the user browse external storage from its root, pick up to maxFileNum files, and return
 * their paths and byte sizes to the calling activity. Tapping a directory moves FileUtil's shared
 * current path there and shows that directory's listing. Tapping a file runs size and type checks,
 * then toggles the file in selectedFiles. Each path's listing is built once and kept in filesMap,
 * so the FileDisData objects and their checked flags survive leaving a folder and coming back.
 * curFileList is the list last handed to the adapter, so list positions index into it.
 */
package com.privono.im.imcore.file;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privono.im.imcore.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class FileExplorerActivity extends ListActivity implements View.OnClickListener {
    /**
     * Upper limit on selected files. It is static and non-final, so every instance shares one
     * value, and the send button label shows it as the denominator, e.g. (3/9).
     */
    public static int maxFileNum = 9;

    public final String TAG = FileExplorerActivity.class.getSimpleName();
    String m_RootPath;
    /**
     * Absolute paths of checked files, in the order they were checked; this order becomes the
     * index order of the returned JSON arrays.
     */
    ArrayList<String> selectedFiles = new ArrayList<>();
    /**
     * Cache from a directory path to its listing; entries stay for the life of the activity and
     * are not rebuilt on later visits.
     */
    Map<String, List<FileDisData>> filesMap = new HashMap<>();
    List<FileDisData> curFileList = null;
    TextView tvSendButton = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_explorer);
        m_RootPath = MToolBox.getSdcardPath();

        // The current path must be set before getFileList, because getFileList lists FileUtil's
        // current directory rather than its argument.
        FileUtil.setCurPath(m_RootPath);
        tvSendButton = (TextView) findViewById(R.id.explorer_send);
        tvSendButton.setOnClickListener(this);
        setListAdapter(new FileExplorerAdapter(this, getFileList(m_RootPath)));
    }

    /**
     * Returns the cached listing for path, or builds one from FileUtil's current directory, so
     * callers must first move the current path to path. An unreadable directory yields an empty
     * list, which is still cached. Entries whose last path segment starts with a dot are skipped,
     * so hidden entries never appear.
     */
    private List<FileDisData> getFileList(String path) {
        List<String> names = null;
        List<FileDisData> fileList = filesMap.get(path);
        if (fileList != null) {
            curFileList = fileList;
            return curFileList;
        } else {
            fileList = new ArrayList<>();
            names = FileUtil.getCurDirFileNames();
            // 目录无法读取时为null
            if (names != null) {
                for (String eachname : names) {
                    if (!(FileUtil.getFileName(eachname)).startsWith(".")) {
                        FileDisData fdd = new FileDisData(eachname, false);
                        fileList.add(fdd);
                    }
                }
            }
            filesMap.put(path, fileList);
            curFileList = fileList;
            return curFileList;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);
        // Position indexes curFileList, which matches what the adapter is showing.
        String path = curFileList.get(position).getFilePath();
        // 1 表示目录
        if (FileUtil.getFileType(path) == 1) {
            updateFileList(path);
        } else {
            // Both checks show their own toast on failure, so a rejected tap leaves the selection
            // and the button unchanged.
            if (!isSizeOK(path))
                return;
            if (!isFormatOk(path))
                return;
            if (curFileList.get(position).isChecked()) {
                curFileList.get(position).setChecked(false);
                selectedFiles.remove(path);
            } else {
                // At the cap the tap is ignored without a message: with 9 of 9 selected, a tenth
                // file stays unchecked, while unchecking any one frees a slot.
                if (selectedFiles.size() < maxFileNum) {
                    curFileList.get(position).setChecked(true);
                    selectedFiles.add(path);
                }
            }
            ((FileExplorerAdapter) getListAdapter()).notifyDataSetChanged();
            // The send button is enabled only while at least one file is selected.
            if (selectedFiles.isEmpty()) {
                tvSendButton.setEnabled(false);
            } else {
                tvSendButton.setEnabled(true);
            }
            tvSendButton.setText(getString(R.string.send_file, "(" + selectedFiles.size() + "/" + maxFileNum + ")"));
        }
    }

    /**
     * Does nothing when path is not a directory, because setCurPath then refuses it and the
     * current listing stays valid.
     */
    public void updateFileList(String path) {
        if (!FileUtil.setCurPath(path)) {
            return;
        }
        ((FileExplorerAdapter) getListAdapter()).setFileNames(getFileList(path));
        ((FileExplorerAdapter) getListAdapter()).notifyDataSetChanged();
    }

    /**
     * Uses FileInputStream.available() as the size. If opening or reading throws, size stays 0 and
     * the file is rejected like an empty one.
     */
    boolean isSizeOK(String path) {
        int size = 0;

        try (FileInputStream in = new FileInputStream(new File(path))) {
            size = in.available();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (size == 0) {
            Toast.makeText(this, "该文件无效", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Accepts only the listed type codes from FileUtil.getFileType. Any other code is rejected
     * with a toast, including 0 for an unknown suffix and 1 for a directory.
     */
    boolean isFormatOk(String path) {
        boolean ifvalid = false;

        int type = FileUtil.getFileType(path);
        switch (type) {
            //图片
            case 100:
            case 101:
            case 102:
            case 104:
            //音频
            case 200:
            case 201:
            //视频
            case 300:
            case 304:
            //代码
            case 500:
            //excel
            case 600:
            case 601:
            //doc、docx
            case 700:
            case 701:
            //ppt
            case 800:
            case 801:
            //pdf
            case 900:
                ifvalid = true;
                break;
            default:
                Toast.makeText(this, "选择的文件不是常见类型", Toast.LENGTH_SHORT).show();
                break;
        }

        return ifvalid;
    }

    @Override
    public void onClick(View v) {
        // Builds two JSON arrays aligned by index: the path at index 0 of selected has its length
        // in bytes at index 0 of sizes. Both go back as strings, together with the count. If
        // filling them throws, the result is still RESULT_OK but without those extras.
        if (v.getId() == R.id.explorer_send) {
            Intent intent = new Intent();
            JSONArray jsonArray = new JSONArray();
            JSONArray sizes = new JSONArray();
            try {
                for (int i = 0; i < selectedFiles.size(); i++) {
                    jsonArray.put(i, selectedFiles.get(i));
                    sizes.put(i, new File(selectedFiles.get(i)).length());
                }
                intent.putExtra("selected", jsonArray.toString());
                intent.putExtra("selectedNum", selectedFiles.size());
                intent.putExtra("sizes", sizes.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
