/*
 * Uploads local files to cloud storage as one batch and reports each file's result to an IMClient
 * as JSON events. upload stores the paths, uuid, token server and headers in fields, then getToken
 * posts a tokenCount request on a new thread. When response_code is "000000", response_data goes
 * to upLoadFilesHandler on that same thread, which turns each path into bytes and passes them,
 * with the token and key at the same index, to upLoadFilesToQN. Image paths are re-encoded as JPEG
 * after an EXIF rotation fix, and those over 500 KB are downsampled first; other paths go up as
 * raw bytes. The filetype given to the constructor decides the shape of every event, and url from
 * the token response is prefixed to each stored key to form the file's address.
 */
package com.privono.im.imcore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传文件类
 */
public class Uploader {
    private static String LogTag = "FS=====Uploader=====";
    private IMClient imClient = null;
    /**
     * Paths of the current batch, set by upload and read later by the token thread and
     * tokenFailed, so one Uploader holds one batch at a time.
     */
    private JSONArray files = null;
    private String uploadTokenServer = null;
    private JSONArray headers = null;
    /**
     * Base address from the token response, set before any upload of the batch starts; each
     * completion handler appends its key to it.
     */
    private String url = null;
    /**
     * Matched with equals against the FILE_TYPE_ constants; any other value gets raw-byte uploads
     * and no completion event, though tokenFailed still reports it.
     */
    private String filetype = null;
    /**
     * Only voice events carry this, inside content.body, next to the url.
     */
    private String uuid = null;

    public static final String FILE_TYPE_IMG = "FilesTypeImg";
    public static final String FILE_TYPE_VOICE = "FilesTypeVoice";
    public static final String FILE_TYPE_Files = "FilesTypeFiles";
    public static final String FILE_TYPE_CAMERA_VIDEO = "FilesTypeCameraVideo";
    
    /**
     * filetype is fixed for the instance's life; imClient receives every event.
     */
    public Uploader(IMClient imClient, String filetype) {
        this.imClient = imClient;
        this.filetype = filetype;
    }

    /**
     * 上传文件
     *
     * @param fs                文件路径
     * @param uuid              业务层传入的 uuid
     * @param uploadTokenServer 获取上传 token 服务器地址
     * @param headers           获取上传 token 传递的 headers
     */
    public void upload(final JSONArray fs, String uuid, String uploadTokenServer, JSONArray headers) {
        files = fs;
        this.uuid = uuid;
        this.uploadTokenServer = uploadTokenServer;
        this.headers = headers;

        Log.d(LogTag, String.valueOf(fs));
        Log.d(LogTag, String.valueOf(uploadTokenServer));
        Log.d(LogTag, "headers: " + (headers != null ? headers.length() : 0));

        // If any of the three is null, nothing happens at all: no thread, no token request and no
        // event.
        if (fs != null && uploadTokenServer != null && headers != null) {
            getToken(new GetTokenCallback() {
                @Override
                public void run(JSONObject response_data) {
                    // Runs on the token thread, not the caller's, so file reading, image decoding
                    // and starting the uploads all happen off the calling thread.
                    upLoadFilesHandler(response_data, fs);
                }
            });
        }
    }

    /**
     * Receives the response_data object of a successful token reply; getToken calls it at most
     * once per request.
     */
    interface GetTokenCallback {
        void run(JSONObject response_data);
    }

    /**
     * 获取上传 token
     *
     * @param callback token 回调函数
     */
    private void getToken(final GetTokenCallback callback) {

        // The count goes both into the query string and into the form body; with 3 paths the URL
        // ends in ?tokenCount=3.
        final String tokenUrl = this.uploadTokenServer + "?tokenCount=" + files.length();

        new Thread(new Runnable() {
            @Override
            public void run() {
                FormBody formBody = new FormBody.Builder()
                        .add("tokenCount", "" + files.length())
                        .build();

                // 创建Request.Builder对象
                Request.Builder builder = new Request.Builder()
                        .url(tokenUrl)
                        .post(formBody);

                // Each headers entry is an object whose keys all become request headers; a
                // JSONException stops adding the remaining ones, but the request is still sent.
                try {
                    for (int i = 0; i < headers.length(); i++) {
                        JSONObject header = headers.getJSONObject(i);
                        Iterator<String> keys = header.keys();

                        while (keys.hasNext()) {
                            String key = String.valueOf(keys.next());
                            Log.d(LogTag, key);
                            builder.addHeader(key, header.getString(key));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 创建OkHttpClient对象
                OkHttpClient mOkHttpClient = new OkHttpClient();
                // 创建Request对象
                Request request = builder.build();
                Response response = null;
                // A network error or a reply body that isn't JSON is reported as a failed token
                // request, as a refused one is.
                try {
                    // execute() blocks this worker thread until the reply arrives or fails.
                    response = mOkHttpClient.newCall(request).execute();
                    String str = response.body().string();
                    Log.d(LogTag, "getToken result received");

                    try {
                        JSONObject json = new JSONObject(str);
                        // A missing response_code or response_data throws JSONException and is
                        // reported through tokenFailed, like a refused request.
                        if (json.getString("response_code").equals("000000")) {
                            JSONObject response_data = json.getJSONObject("response_data");
                            callback.run(response_data);
                        } else {
                            Log.d(LogTag, "token获取失败：" + json.getString("response_code"));
                            tokenFailed();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        tokenFailed();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    tokenFailed();
                }
            }
        }).start();
    }

    /**
     * Reports a failed token request as each file's failed upload, with FS_RESPONE_TOKEN_INVALID:
     * the UploadFileEvent under the file's name, and for voice also the type 3 event with the
     * caller's uuid, as an upload failure is reported. Nothing is reported when imClient is unset.
     */
    private void tokenFailed() {
        for (int i = 0; imClient != null && i < files.length(); i++) {
            try {
                JSONObject content = new JSONObject();
                content.put("code", IMEventConfig.FS_RESPONE_TOKEN_INVALID);
                content.put("description", "获取tokens失败");
                // fileName is the path exactly as given in files, matching the fileName of upload
                // result events.
                content.put("fileName", files.getString(i));
                imClient.onReceiveMsgResult("UploadFileEvent", content);
                // One voice event is sent per file, each with the same uuid, so a batch of two
                // voice paths emits two of them.
                if (filetype.equals(FILE_TYPE_VOICE)) {
                    JSONObject body = new JSONObject();
                    JSONObject data = new JSONObject();
                    JSONObject event = new JSONObject();
                    body.put("uuid", uuid);
                    data.put("body", body);
                    data.put("type", 3);
                    event.put("code", IMEventConfig.FS_RESPONE_TOKEN_INVALID);
                    event.put("event_type", IMEventConfig.OtherType);
                    event.put("content", data);
                    imClient.onReceiveMsg(IMEvent.IM_EVENT_EMITTER, event);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传文件获取到 token 后回调函数
     *
     * @param response_data 可用 token 对象
     * @param filePaths     文件路径
     */
    private void upLoadFilesHandler(JSONObject response_data, JSONArray filePaths) {
        Log.d(LogTag, "upLoadFilesHandler:" + response_data.optString("url"));
        Log.d(LogTag, "upLoadFilesHandler:" + filePaths.toString());
        try {
            byte[] data;
            // Set before the loop, so every completion handler of this batch reads the same url.
            this.url = response_data.getString("url");
            JSONArray tokens = response_data.getJSONArray("tokens");
            // An exception outside the inner try, such as a non-string path or a missing url or
            // tokens, ends the loop in the outer catch; later files get neither an upload nor an
            // event.
            for (int i = 0; i < filePaths.length(); i++) {
                String filePath = filePaths.getString(i);
                // Only the last three characters are compared, case-sensitively: "a.gif" is read
                // raw, while an image-type "a.GIF" goes through imgToByteArray.
                String suffix =filePath.substring(filePath.length()-3); 
                if (suffix.equals("gif")) {
                    Log.d(LogTag, "upLoadFilesHandler: ");
                    data = fileToByteArray(filePath);
                } else {
                    if (filetype.equals(FILE_TYPE_IMG)) {
                        // Returns null when the file can't be read or decoded, and that null is
                        // passed on as the upload data.
                        data = imgToByteArray(filePath);
                    } else {
                        data = fileToByteArray(filePath);
                    }
                }
                String token = null;
                String key = null;
                // Tokens are matched to paths by index; a missing or malformed entry leaves token
                // and key null for that file, and the upload is still attempted with them.
                try {
                    JSONObject tokens_i = tokens.getJSONObject(i);
                    token = tokens_i.getString("token");
                    key = tokens_i.getString("key");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each file starts its own upload without waiting for the previous one, and its
                // result comes back through the handler below.
                upLoadFilesToQN(data, token, key, filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads one byte array under key with token, then sends the result events for fileName; a
     * new UploadManager with an automatically chosen zone is built for each call.
     */
    private void upLoadFilesToQN(byte[] data, String token, String key, final String fileName) {

        Configuration config = new Configuration.Builder()
                .zone(AutoZone.autoZone)
                .build();

        UploadManager uploadManager = new UploadManager(config);

        uploadManager.put(data, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {

                        JSONObject body = new JSONObject();

                        JSONObject event = new JSONObject();
                        JSONObject data = new JSONObject();
                        JSONObject content = new JSONObject();

                        JSONObject contentData = new JSONObject();
                        // info.isOK() alone decides success; res is only logged.
                        if (info.isOK()) {
                            Log.d(LogTag, "Upload Success");
                            try {
                                event.put("code", IMEventConfig.FS_RESPONE_SUCCESS);
                                event.put("event_type", IMEventConfig.OtherType);

                                content.put("code", IMEventConfig.FS_RESPONE_SUCCESS);
                                content.put("event_type", IMEventConfig.OtherType);

                                // Each type puts the address in a different place: image uses
                                // data.url plus data.file, files uses data.fileUrl, video uses
                                // data.url, and voice sends two events.
                                if (filetype.equals(FILE_TYPE_IMG)) {
                                    data.put("url", url + key);
                                    data.put("file", fileName);
                                    event.put("data", data);
                                    event.put("description", "上传成功");
                                    event.put("fileName", fileName);
                                    imClient.onReceiveMsgResult("UploadFileEvent", event);
                                } else if (filetype.equals(FILE_TYPE_VOICE)) {
                                    // Voice first emits a type 3 event through onReceiveMsg with
                                    // url and uuid, then a separate UploadFileEvent with the url
                                    // under data.
                                    body.put("url", url + key);
                                    body.put("uuid", uuid);
                                    data.put("body", body);
                                    data.put("type", 3);
                                    event.put("content", data);
                                    imClient.onReceiveMsg(IMEvent.IM_EVENT_EMITTER, event);

                                    contentData.put("url", url + key);
                                    content.put("data", contentData);
                                    content.put("description", "上传成功");
                                    content.put("fileName", fileName);
                                    imClient.onReceiveMsgResult("UploadFileEvent", content);
                                } else if (filetype.equals(FILE_TYPE_Files)) {
                                    data.put("fileUrl", url + key);
                                    event.put("data", data);
                                    event.put("description", "上传成功");
                                    event.put("fileName", fileName);
                                    imClient.onReceiveMsgResult("UploadFileEvent", event);
                                } else if (filetype.equals(FILE_TYPE_CAMERA_VIDEO)) {
                                    data.put("url", url + key);
                                    event.put("data", data);
                                    event.put("description", "上传成功");
                                    event.put("fileName", fileName);
                                    imClient.onReceiveMsgResult("UploadFileEvent", event);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Failures carry FS_RESPONE_FWQ_ERROR. Url fields put as null are
                            // dropped, so these events have no URL; fileName names the failed file.
                            Log.d(LogTag, "Upload Fail");
                            try {
                                event.put("code", IMEventConfig.FS_RESPONE_FWQ_ERROR);
                                event.put("event_type", IMEventConfig.OtherType);

                                content.put("code", IMEventConfig.FS_RESPONE_FWQ_ERROR);
                                content.put("event_type", IMEventConfig.OtherType);
                                if (filetype.equals(FILE_TYPE_IMG)) {
                                    data.put("url", null);
                                    data.put("file", null);
                                    event.put("data", data);
                                    event.put("description", "上传失败");
                                    event.put("fileName", fileName);
                                    imClient.onReceiveMsgResult("UploadFileEvent", event);
                                } else if (filetype.equals(FILE_TYPE_VOICE)) {
                                    body.put("url", null);
                                    body.put("uuid", uuid);
                                    data.put("body", body);
                                    data.put("type", 3);
                                    event.put("content", data);
                                    imClient.onReceiveMsg(IMEvent.IM_EVENT_EMITTER, event);

                                    contentData.put("url", null);
                                    content.put("data", contentData);
                                    content.put("description", "上传失败");
                                    content.put("fileName", fileName);
                                    imClient.onReceiveMsgResult("UploadFileEvent", content);
                                } else if (filetype.equals(FILE_TYPE_Files)) {
                                    data.put("fileUrl", null);
                                    event.put("data", data);
                                    event.put("description", "上传失败");
                                    event.put("fileName", fileName);
                                    imClient.onReceiveMsgResult("UploadFileEvent", event);
                                } else if (filetype.equals(FILE_TYPE_CAMERA_VIDEO)) {
                                    data.put("url", null);
                                    event.put("data", data);
                                    event.put("description", "上传失败");
                                    event.put("fileName", fileName);
                                    imClient.onReceiveMsgResult("UploadFileEvent", event);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        Log.d(LogTag, key + ",\r\n " + info + ",\r\n " + res);
                    }
                }, new UploadOptions(null, null, false,
                        null, null));
    }

    /**
     * 根据文件路径获取文件对象，并判断对象大小
     *
     * @param srcPath 文件路径
     * @return
     */
    private static Bitmap getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;//只读边,不读内容
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in; this first
        // result is not used.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        float hh = 1000f;//最长边不超过1000
        float ww = 1000f;//最长边不超过1000

        int be = 1;
        // A square image goes by its width.
        if (w >= h && w > ww) {
            // The cast truncates: a 3000x2000 image gives be = 3, while one 1800 wide gives be = 1
            // and is decoded at full size.
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }

        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;

        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return bitmap;
    }

    /**
     * 获取图片byte数据
     *
     * @param bitmap 图片对象
     * @return
     */
    public static byte[] getBitmapByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 applies to every image, including those under 500 KB, so a PNG source comes
        // out as JPEG bytes.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the written
        // bytes.
        return out.toByteArray();
    }

    /**
     * byte数组转换bitmap
     *
     * @param data byte数组
     * @return
     */
    public static Bitmap getBitmapFromByte(byte[] data) {
        if (null != data) {
            // decodeByteArray gives null for bytes it can't decode, which imgToByteArray treats as
            // a failed image.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } else {
            return null;
        }
    }

    /**
     * 图片转换为byte数组
     *
     * @param filePath 文件路径
     * @return
     */
    private static byte[] imgToByteArray(String filePath) {

        // 文件角度
        int degree = getBitmapDegree(filePath);
        Log.d(LogTag, "图片角度：" + degree);

        // 总 byte 数组
        byte[] data = fileToByteArray(filePath);

        // data is null when the file can't be read, and the method then returns null. Integer
        // division sets the threshold: 512,000 bytes gives 500 and skips downsampling, while
        // 513,024 bytes gives 501 and takes the downsampled path.
        if (data != null) {
            // 小于 500 KB 不压缩
            if (data.length / 1024 > 500 && !filePath.substring(filePath.length() - 3).equals("gif")) {

                Log.d(LogTag, "大于500KB");

                // 图片转 Bitmap
                Bitmap bitmap = getimage(filePath);

                // 判断 Bitmap 是否需要修正角度
                if (degree != 0) {
                    // Adding 360 gives the same turn, so 90 becomes 450. rotateBitmapByDegree
                    // recycles the unrotated bitmap when it makes a new one, so only the returned
                    // one is used after this.
                    bitmap = rotateBitmapByDegree(bitmap, degree + 360);
                }

                // A failed decode leaves bitmap null and falls through to return null.
                if (bitmap != null) {
                    // 压缩图片
                    return getBitmapByte(bitmap);
                }
            } else { // 不大于500K

                Log.d(LogTag, "不大于500KB");

                // Decodes the bytes already read, at full size, instead of reopening the file.
                Bitmap bitmap = getBitmapFromByte(data);
                // 判断 Bitmap 是否需要修正角度
                if (degree != 0) {
                    bitmap = rotateBitmapByDegree(bitmap, degree + 360);
                }
                if (bitmap != null) {
                    return getBitmapByte(bitmap);
                }
            }
        }
        return null;
    }
    private static byte[] gifToByteArray(String filePath){
         byte[] data = fileToByteArray(filePath);
        if(data!=null){
            Bitmap bitmap = getBitmapFromByte(data);
            if(bitmap !=null&&!(bitmap.toString().length()==0)){
                ByteBuffer buffer = ByteBuffer.allocate(bitmap.getWidth()*bitmap.getHeight()*4);
                bitmap.copyPixelsToBuffer(buffer);
                data = buffer.array();
            }
        }
    return data;
    }
    /**
     * 文件转 byte 数组
     *
     * @param filePath 文件路径
     * @return
     */
    private static byte[] fileToByteArray(String filePath) {
        // Returns null if opening or reading fails; otherwise the whole file is held in memory.
        byte[] data = null;
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(filePath));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int rd = 0;
            //现在buf里
            while ((rd = bis.read(buf)) != -1) {
                baos.write(buf, 0, rd);
            }
            bis.close();
            //一次性转化为byte
            data = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 获取图片角度
     *
     * @param filepath 路径
     * @return
     */
    private static int getBitmapDegree(String filepath) {
        // Any orientation other than the three rotations, including flips and a missing tag, gives
        // 0, as does a file ExifInterface can't read.
        int degree = 0;
        try {
            // 从指定路径下获取图片
            ExifInterface exifInterface = new ExifInterface(filepath);

            // 获取图片的旋转角度
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return degree;
    }

    /**
     * 将图片按照某个角度进行旋转
     *
     * @param bm     需要旋转的图片
     * @param degree 旋转角度
     * @return 旋转后的图片
     */
    private static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        // On any failure, including OutOfMemoryError, the input is returned unrotated. A null
        // input gives null, because the exception from bm.getWidth() is caught and returnBm falls
        // back to bm.
        Bitmap returnBm = null;

        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (returnBm == null) {
            returnBm = bm;
        }
        // The input is recycled only when a new bitmap was made, so callers must use the returned
        // bitmap and not bm.
        if (bm != returnBm) {
            bm.recycle();
        }
        return returnBm;
    }
}
