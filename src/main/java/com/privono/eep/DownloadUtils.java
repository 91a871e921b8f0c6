/*
 * Downloads a file with OkGo into the app's external files folder. On success it opens the file
 * with the package installer through a content Uri from the support FileProvider; on failure it
 * only shows a toast naming the title. download returns at once, and the callbacks run later.
 */
package com.privono.eep;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;

/**
 * App self-update: downloads the APK with OkGo to the external files folder under the given name,
 * then hands it to the package installer through GenericFileProvider.
 */
public class DownloadUtils {

    private final Context context;

    public DownloadUtils(Context context) {
        this.context = context;
    }

    public void download(String url, String fileName, final String title) {
        OkGo.<File>get(url).execute(new FileCallback(context.getExternalFilesDir(null).getPath(), fileName) {
            @Override
            public void onSuccess(Response<File> response) {
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", response.body());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // READ_URI_PERMISSION lets the installer open the content Uri. NEW_TASK is
                // required because the stored context need not be an Activity.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void onError(Response<File> response) {
                Toast.makeText(context, "下载失败: " + title, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void downloadProgress(Progress progress) {
            }
        });
    }
}
