/*
 * Shows a remote document in a TBS reader view. openActivity packs a URL and file name from JSON
 * into the intent, and onCreate reads them and calls downloadFile. downloadFile opens an existing
 * copy in the eepIM folder on external storage, or else downloads the URL into the cache directory
 * with OkGo. After a successful download the cached file is opened, a FileReviewEvent with code 0
 * goes to MainActivity, and the file is copied into eepIM under the caller's file name, so the
 * next request for that name opens the copy without downloading. A failed download sends
 * FileReviewEvent with code -1.
 */
package com.privono.eep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDisplayActivity extends Activity implements TbsReaderView.ReaderCallback {
    private static MainActivity mMainActivity;
    private TbsReaderView mTbsReaderView;
    LinearLayout tbsParent;
    TextView tvInformation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_display);
        // Missing extras become empty strings so parseFormat and the path building in downloadFile
        // never see null.
        String path = getIntent().getStringExtra("path") == null ? "" : getIntent().getStringExtra("path");
        String fileName = getIntent().getStringExtra("fileName") != null ? getIntent().getStringExtra("fileName") : "";
        tbsParent = (LinearLayout) findViewById(R.id.tbsParent);
        tvInformation = (TextView) findViewById(R.id.tv_information);
        tbsParent = (LinearLayout) findViewById(R.id.tbsParent);
        mTbsReaderView = new TbsReaderView(this, this);
        tbsParent.addView(mTbsReaderView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // mTbsReaderView must already be attached here, because a copy found in eepIM is opened
        // synchronously inside downloadFile.
        downloadFile(path,fileName);
    }

    /**
     * Opens the file in the reader only when it exists and TBS accepts its extension; otherwise
     * the reader is left alone and tvInformation is made visible with a "file does not exist" or
     * "unsupported file format" message.
     */
    private void openFile(String filePath){
        File file = new File(filePath);
        if (file.exists()) {
            File toFile = new File(Environment.getExternalStorageDirectory(),"eepIM");
            if (!toFile.exists()) {
                toFile.mkdir();
            }
            Bundle localBundle = new Bundle();
            localBundle.putString("filePath", filePath);
            localBundle.putString("tempPath", Environment.getExternalStorageDirectory().getPath());
            String suffixStr = parseFormat(filePath);
                // preOpen decides support from the extension alone, e.g. "/cache/123.pdf" gives
                // "pdf".
                boolean isSupportRead = mTbsReaderView.preOpen(suffixStr, false);
                LogUtils.d(file.getName() + "文件格式:" + suffixStr + "预加载结果" + isSupportRead);
                if(isSupportRead){
                    tvInformation.setVisibility(View.GONE);
                    mTbsReaderView.openFile(localBundle);
                }else {
                    tvInformation.setVisibility(View.VISIBLE);
                    tvInformation.setText("不支持的文件格式");
                }
        }else {
            tvInformation.setVisibility(View.VISIBLE);
            tvInformation.setText("文件不存在");
        }
    }

    /**
     * Returns the text after the last dot, e.g. "plan.v2.docx" gives "docx"; with no dot
     * lastIndexOf is -1, so the whole string comes back unchanged.
     */
    private String parseFormat(String fileName) {
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reader is stopped before its view is removed from tbsParent.
        mTbsReaderView.onStop();
        tbsParent.removeView(mTbsReaderView);
    }

    private void downloadFile(String fileUrl,String fileName){
        File sdFile = new File(Environment.getExternalStorageDirectory(),"eepIM");
        if (!sdFile.exists()) {
            sdFile.mkdir();
        }
        final String suffix = parseFormat(fileName);
        File patterFile = new File(fileUrl+"."+suffix);
        final String name = patterFile.getName();
        String pathUrl = sdFile + name;
        File file = new File(sdFile.getAbsolutePath() + "/" + fileName);
        // A fileName such as "../x.pdf" resolves outside eepIM, so it is never opened from disk
        // and the URL is downloaded instead.
        if (isInsideFolder(sdFile, file) && file.exists()) {
            openFile(file.getAbsolutePath());
        }else {
            // The request runs asynchronously; the callbacks below are invoked by OkGo after this
            // method has returned.
            OkGo.<File>get(fileUrl)
                    .tag(this)
                    .execute(new FileCallback(this.getCacheDir().getAbsolutePath(), name) {

                        @Override
                        public void onSuccess(Response<File> response) {
                            LogUtils.d("onSuccess: 下载成功");
                            if (response.body().exists()) {
                                // The cached file is opened before the eepIM copy exists, and the
                                // event below reports code 0 even if openFile showed an
                                // unsupported-format message.
                                openFile(response.body().getAbsolutePath());
                                JSONObject jsondata = new JSONObject();
                                try {
                                    jsondata.put("code",0);
                                    // org.json removes a key when put is given null, so the sent
                                    // object has no "data" entry.
                                    jsondata.put("data",null);
                                    jsondata.put("description","打开成功");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ((MainApplication) (FileDisplayActivity.this.getApplication())).getMainActivity().onReceiveMsgResult("FileReviewEvent",jsondata);
                                File toFile = new File(Environment.getExternalStorageDirectory(),"eepIM");
                                if (!toFile.exists()) {
                                    toFile.mkdir();
                                }
                                File targetFile = new File(toFile.getAbsolutePath() + "/" + fileName);
                                // The copy is only made when the target resolves inside eepIM; a
                                // failed createNewFile is only logged and copyFile2 still tries to
                                // write the file.
                                if (isInsideFolder(toFile, targetFile)) {
                                    try {
                                        targetFile.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    copyFile2(response.body().getAbsolutePath(),targetFile.getAbsolutePath());
                                }
                            }
                        }

                        @Override
                        public void onError(Response<File> response) {
                            LogUtils.d("onError:downloadProgress ---" + response.getException().getMessage());
                            LogUtils.d("onError: 下载失败");
                            // The result mirrors onSuccess with code -1 and a "failed to open"
                            // description; nothing is shown in tvInformation on this path.
                            JSONObject jsondata = new JSONObject();
                            try {
                                jsondata.put("code",-1);
                                jsondata.put("data",null);
                                jsondata.put("description","打开失败");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ((MainApplication) (FileDisplayActivity.this.getApplication())).getMainActivity().onReceiveMsgResult("FileReviewEvent",jsondata);

                        }

                        @Override
                        public void downloadProgress(Progress progress) {
                            LogUtils.d("onError:downloadProgress ---" + progress.currentSize);
                        }
                    });
        }

    }


    /**
     * 复制文件夹  * @param source 源文件  * @param target_dir 目标目录
     */
    public static void copyFile(File source, File target_dir) throws IOException {
        // Recursively copies directory source into target_dir/source.getName(), creating that
        // directory if needed, copying files in 1024-byte reads and descending into
        // subdirectories. source must be a directory, since listFiles() is iterated directly.
        File target = new File(target_dir, source.getName()); if (!target.exists()) {
            target.mkdirs();
        } for (File file : source.listFiles()) { if (file.isFile()) {
            try (FileInputStream input = new FileInputStream(file); FileOutputStream output = new FileOutputStream(new File(target, file.getName()))) { byte[] b = new byte[1024]; int len; while ((len = input.read(b)) != -1) {
                output.write(b, 0, len);
            }
            output.close();
            input.close();
            }
        } if (file.isDirectory()) {
            copyFile(file, target);
        }
        }
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     */
    public void copyFile2(String oldPath, String newPath) {
        // Copies one file in 2888-byte (1444*2) chunks, printing the running byte total after each
        // write; if oldPath does not exist nothing is read or written.
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            int byteSum = 0;
            int byteRead = 0;
            File oldFile = new File(oldPath);
            if (oldFile.exists()) { //文件存在时
                inStream = new FileInputStream(oldPath); //读入原文件
                fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444*2];
                while ( (byteRead = inStream.read(buffer)) != -1) {
                    byteSum += byteRead; //字节数 文件大小
                    System.out.println(byteSum);
                    fs.write(buffer, 0, byteRead);
                }
                inStream.close();
                fs.close();
            }
        }
        catch (Exception e) {
            System.out.println("复制单个文件操作出错"); e.printStackTrace();
            try {
                if (inStream != null) inStream.close();
                if (fs != null) fs.close();
            } catch (IOException ignored) {
            }
            // 删除复制了一半的文件，免得下次当作已下载的文件打开
            new File(newPath).delete();

        }

    }

    /**
     * Reads the "fileUlr" and "fileName" keys; if "fileUlr" is missing neither extra is set, the
     * error is printed, and the activity still starts with both values empty.
     */
    public static void openActivity(Context context, JSONObject data) {
        Intent intent = new Intent(context, FileDisplayActivity.class);
        try {
            intent.putExtra("path", data.getString("fileUlr"));
            intent.putExtra("fileName", data.getString("fileName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        context.startActivity(intent);
    }


    private void savePictureToPhotoWithDataHandler() {
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            // Canonical paths resolve ".." and symbolic links, and the trailing separator stops a
            // sibling such as "eepIM2/a" from matching "eepIM"; any IOException counts as outside.
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
