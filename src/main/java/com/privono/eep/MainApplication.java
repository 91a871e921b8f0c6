/*
 * Boots a React Native app whose JavaScript bundle is loaded from the app's cache directory and
 * replaced over the network by hot updates. In the main process, onCreate first fills the static
 * configuration (environment, group id, channel code, SDK app ids) from manifest metadata. It then
 * compares the cached bundle, the res entry and appInfo.json against the installed version name,
 * and either seeds the cache from APK assets, wipes and reseeds it after a version change, or asks
 * the server for a newer bundle. The server check and the bundle download each run on a new
 * thread; a downloaded bundle is written to a .tmp file, renamed over index.android.bundle, and
 * only then recorded in hotReloadJsBundleInfo.json. The ReactNativeHost reads that same cache
 * path, so a downloaded bundle takes effect when the React instance is next created.
 */
package com.privono.eep;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.BV.LinearGradient.LinearGradientPackage;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.MetaDataUtils;
import com.blankj.utilcode.util.ProcessUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.brentvatne.react.ReactVideoPackage;
import com.dylanvann.fastimage.FastImageViewPackage;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainPackageConfig;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.horcrux.svg.SvgPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.rnim.rn.audio.ReactNativeAudioPackage;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zmxv.RNSound.RNSoundPackage;

import fr.greweb.reactnativeviewshot.RNViewShotPackage;

import io.realm.react.RealmReactPackage;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.reactnative.camera.RNCameraPackage;

import utils.AppParamsUtils;

public class MainApplication extends Application implements ReactApplication {

  /**
   * Starts as "test"; onCreateHandler overwrites it with the "env" metadata value, which then
   * picks HOT_RELOAD_SERVER_URL. A value matching none of the three ENV_ constants leaves the URL
   * at its test default.
   */
  public static String ENV = "test";

  public static final String ENV_TEST = "test";
  public static final String ENV_PRE = "pre";
  public static final String ENV_PRD = "prd";
  /**
   * Endpoint read by getRemoteHotReloadVersion. onCreateHandler replaces it with one of the three
   * constants below before any request is built.
   */
  public static String HOT_RELOAD_SERVER_URL = "https://api-t.hotreload.example/xsh/support-service/app/hotReload/getVersion";
  public static final String HOT_RELOAD_SERVER_URL_TEST = "https://api-t.hotreload.example/xsh/support-service/app/hotReload/getVersion";
  public static final String HOT_RELOAD_SERVER_URL_PRE = "https://api-p.hotreload.example/xsh/support-service/app/hotReload/getVersion";
  public static final String HOT_RELOAD_SERVER_URL_PRD = "https://api.hotreload.example/xsh/support-service/app/hotReload/getVersion";

  /**
   * Sent as the channelCode query parameter; onCreateHandler copies one of these into
   * CHANNEL_CODE_FOR_HOT_RELOAD_SERVER according to GROUP_ID.
   */
  public static final String CHANNEL_CODE_ZAPP_FOR_HOT_RELOAD_SERVER = "";

  public static final String CHANNEL_CODE_EEP_FOR_HOT_RELOAD_SERVER = "12";

  public static final String CHANNEL_CODE_WXXG_FOR_HOT_RELOAD_SERVER = "19";
  
  public static final String CHANNEL_CODE_YQPLUS_FOR_HOT_RELOAD_SERVER = "20";

  /**
   * CPOS and CPOSX share channel code 25, so getRemoteHotReloadVersion tells them apart only by
   * the platformCode parameter, which is 1 for cposx and 0 otherwise.
   */
  public static final String CHANNEL_CODE_CPOS_FOR_HOT_RELOAD_SERVER = "25";
  public static final String CHANNEL_CODE_CPOSX_FOR_HOT_RELOAD_SERVER = "25";

  /**
   * Group ids are compared with the "group_id" manifest metadata in onCreateHandler to choose the
   * channel code.
   */
  public static final String GROUP_ID_EEP = "eep";

  public static final String GROUP_ID_WXXG = "wxxg";

  public static final String GROUP_ID_YQPLUS = "yqplus";

  public static final String GROUP_ID_ZAPP = "zapp";

  public static final String GROUP_ID_CPOS = "cpos";

  public static final String GROUP_ID_CPOSX = "cposx";

  /**
   * Replaced by the "group_id" metadata in onCreateHandler. getRemoteHotReloadVersion reads it
   * again when building the platformCode parameter.
   */
  public static String GROUP_ID = GROUP_ID_EEP;

  /**
   * Holds the eep code until onCreateHandler matches GROUP_ID. A group id outside the six
   * constants keeps whatever value this field already has.
   */
  public static String CHANNEL_CODE_FOR_HOT_RELOAD_SERVER = CHANNEL_CODE_EEP_FOR_HOT_RELOAD_SERVER;

  public static Boolean hasGestureLock = false;

  /**
   * These app ids stay empty until onCreateHandler reads them from manifest metadata, so code
   * reading them earlier sees the initial values.
   */
  public static String WX_APP_ID = "";
  public static String QQ_APP_ID = "";
  public static String IM_APP_ID = "";
  public static String GaoDeAppId = "";

  /**
   * Assigned in onCreate right after Fresco.initialize, in every process, so getInstance returns
   * null only before onCreate has run.
   */
  public static MainApplication instance;

  /**
   * Created and registered only by onCreateHandler, which runs only in the main process; elsewhere
   * it stays null, which is why setMainActivity checks it.
   */
  private AppLifecycleTracker appLifecycleTracker = null;

  public static MainApplication getInstance() {
    return instance;
  }
  private MainActivity mainActivity = null;

  public String selectPrinter = null;

  // 从服务器获取最新的热更新代码（bundle）
  private void getRemoteHotReloadJsBundle(String remoteHotReloadVersion, String packageUrl){
    // The callback runs on the download thread, so the file writes below also happen off the main
    // thread. A null body, from a non-2xx status or an IOException, is dropped. The current bundle
    // and its recorded version then stay as they were, and the next check sees the same mismatch
    // and tries again.
    httpGetHotReloadJsBundle(packageUrl, new HttpGetHotReloadJsBundleCallback() {
      @Override
      public void callback(String body) {
        // 成功获取热更新js bundle
        if(body!=null){
          saveHotReloadBundleToLocalFile(body, remoteHotReloadVersion);
        }
      }
    });
  }
  // 保存热更新js bundle到本地存储
  private void saveHotReloadBundleToLocalFile(String bundleContent, String version){
    // Same path as getJsBundleCachePath, the file the ReactNativeHost loads.
    String localBundleFilePath = getCachePath() + "/index.android.bundle";
    // 1.新版本先写入临时文件，写入成功后才替换本地保留的旧版本bundle文件
    boolean createHotReloadJsBundleFileSuccess = FileUtils.createFileByDeleteOldFile(localBundleFilePath + ".tmp");
    if(createHotReloadJsBundleFileSuccess){
      // 2.将新版本的热更新js bundle保存到本地存储
      boolean writeFileFromStringSuccess=FileIOUtils.writeFileFromString(localBundleFilePath + ".tmp", bundleContent)
        && new File(localBundleFilePath + ".tmp").renameTo(new File(localBundleFilePath));
      // Because of the short-circuit &&, the rename is tried only after the write succeeds. Either
      // failure shows a toast and returns before the version is saved. hotReloadJsBundleInfo.json
      // then still holds the previous version, so the next comparison with the server differs
      // again. A leftover .tmp is recreated empty by createFileByDeleteOldFile on the next
      // attempt.
      if(!writeFileFromStringSuccess){
        ToastUtils.showLong("saveHotReloadBundleToLocalFile->writeFileFromString error!!!");
        return;
      }
      // The version is written last, so the recorded version never names a bundle that failed to
      // land at the live path.
      saveHotReloadVersionToLocalCacheFile(version);
    }else{
      ToastUtils.showLong("saveHotReloadBundleToLocalFile->createFileByDeleteOldFile error!!!");
    }
  }
  /**
   * Both arguments are null when there is no usable update, whether the request failed, the JSON
   * was bad, or the server targets a different app version.
   */
  interface GetRemoteHotReloadVersionCallback {
    void callback(String verisonid, String packageUrl);
  }
  /**
   * 从热更新版本获取服务器获取热更新版本号
   * @param getRemoteHotReloadVersionCallback
   */
  private void getRemoteHotReloadVersion(GetRemoteHotReloadVersionCallback getRemoteHotReloadVersionCallback){
    // Example: with GROUP_ID "wxxg" and version name 1.2.0, the query is
    // ?channelCode=19&app=1.2.0&platformCode=0. It depends on the statics that onCreateHandler
    // sets, so it must not be built before onCreateHandler has run.
    String url = HOT_RELOAD_SERVER_URL + "?channelCode=" + CHANNEL_CODE_FOR_HOT_RELOAD_SERVER + "&app=" + this.getAppVersionName() +"&platformCode=" + (GROUP_ID.equals(GROUP_ID_CPOSX) ? "1" : "0");
    httpGetHotReloadVersion(url, new HttpGetHotReloadVersionCallback() {
      @Override
      public void callback(String body) {
        // 请求成功，已获取最新热更新版本号
        if(body!=null){
          try {
            // 解析返回的热更新版本信息
            JSONObject retJson = new JSONObject(body);
            // Android's JSONObject.getString coerces non-string values, so both a numeric 200 and
            // the string "200" pass. Because "data" is parsed again below, it may be a nested
            // object or a JSON string.
            String code = retJson.getString("code");
            if("200".equals(code)){
              // 获取"data"的值
              String dataJson =  retJson.getString("data");
              JSONObject dataObject = new JSONObject(dataJson);
              String app = dataObject.getString("app");
              // The server entry must be for exactly the installed version name; any other value
              // is reported as no update, so a bundle built for a different native build is never
              // downloaded.
              if(!MainApplication.this.getAppVersionName().equals(app)){
                getRemoteHotReloadVersionCallback.callback(null, null);
                return;
              }
              // If "version" or "packageUrl" is missing, getString throws JSONException, and the
              // catch below reports no update.
              String version = dataObject.getString("version");
              String packageUrl =  dataObject.getString("packageUrl");
              getRemoteHotReloadVersionCallback.callback(version, packageUrl);
              return;
            }
            getRemoteHotReloadVersionCallback.callback(null, null);
            return;
          } catch (JSONException e) {
            e.printStackTrace();
          }
          // Reached only after a JSONException; a malformed response is treated like a failed
          // request.
          getRemoteHotReloadVersionCallback.callback(null, null);
          return ;
        }
        // 获取热更新版本号失败
        else{
          getRemoteHotReloadVersionCallback.callback(null, null);
          return ;
        }
      }
    });
  }

  /**
   * Receives the raw response text, or null when the status is not 2xx or the request throws.
   */
  interface HttpGetHotReloadVersionCallback {
    void callback(String body);
  }
  /**
   * 从服务器获取热更新版本号的 http get 请求接口
   * @param url
   * @param httpGetHotReloadVersionCallback
   */
  private void httpGetHotReloadVersion(final String url, final HttpGetHotReloadVersionCallback httpGetHotReloadVersionCallback) {
    // Each call starts its own thread with a fresh OkHttpClient using OkHttp's default timeouts,
    // not the OkGo client configured in initOkGo. The callback runs on this worker thread.
    new Thread(new Runnable() {
      @Override public void run() {
        //创建okHttpClient对象
        OkHttpClient client = new OkHttpClient();
        //创建一个Request
        final Request request = new Request.Builder()
          .url(url)
          .get()
          .build();

        try {
          //执行请求
          Response response = client.newCall(request).execute();
          //请求成功
          if(response.code()>=200&&response.code()<300) {
            // string() reads the whole body into memory and closes it.
            String bodyStr = response.body().string();
            httpGetHotReloadVersionCallback.callback(bodyStr);
          }
          // 请求失败
          else {
            // Only statuses left after OkHttp's own redirect handling reach here; anything outside
            // 200–299 closes the response and reports null.
            response.close();
            httpGetHotReloadVersionCallback.callback(null);
          }
        } catch (IOException e) {
          e.printStackTrace();
          httpGetHotReloadVersionCallback.callback(null);
        }
      }
    }).start();
  }

  interface HttpGetHotReloadJsBundleCallback {
    void callback(String body);
  }
  /**
   * 从服务器获取热更新bundle（index.android.bundle）的 http get 请求接口
   * @param url
   * @param httpGetHotReloadJsBundleCallback
   */
  private void httpGetHotReloadJsBundle(final String url, final HttpGetHotReloadJsBundleCallback httpGetHotReloadJsBundleCallback) {
    // Same pattern as httpGetHotReloadVersion. The whole bundle is held as one String before
    // saveHotReloadBundleToLocalFile writes it.
    new Thread(new Runnable() {
      @Override public void run() {
        //创建okHttpClient对象
        OkHttpClient client = new OkHttpClient();
        //创建一个Request
        final Request request = new Request.Builder()
          .url(url)
          .get()
          .build();

        Response response = null;
        try {
          //执行请求
          response = client.newCall(request).execute();
          //请求成功
          if(response.code()>=200&&response.code()<300) {
            String bodyStr = response.body().string();
            httpGetHotReloadJsBundleCallback.callback(bodyStr);
          }
          // 请求失败
          else {
            response.close();
            httpGetHotReloadJsBundleCallback.callback(null);
          }
        } catch (IOException e) {
          e.printStackTrace();
          httpGetHotReloadJsBundleCallback.callback(null);
        }
      }
    }).start();
  }

  // 从Cache路径获取本地热更新js bundle版本号
  private String getHotReloadVersionFromLocalFile(){
    // Returns the version of the last saved hot-update bundle. Null, when the file is absent or
    // unparsable, tells getRemoteHotReloadHandler to download whatever the server offers.
    String localHotReloadJsonFilePath = getCachePath() + "/hotReloadJsBundleInfo.json";
    boolean isFileExists = FileUtils.isFileExists(localHotReloadJsonFilePath);
    if(isFileExists){
      String jsonContent =  FileIOUtils.readFile2String(localHotReloadJsonFilePath);
      try {
        JSONObject localJsBundleInfo = new JSONObject(jsonContent);
        return localJsBundleInfo.getString("version");
      } catch (JSONException e) {
        e.printStackTrace();
        return null;
      }
    }
    return null;
  }
  // 保存热更新js bundle版本号到本地存储
  private void saveHotReloadVersionToLocalCacheFile(String version){
    // Writes {"version": ...}, the shape getHotReloadVersionFromLocalFile reads back. put with a
    // string value under a fixed key does not throw here, so the null check only guards the
    // signature.
    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject();
      jsonObject.put("version", version);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    if(jsonObject!=null){
      String jsonStr = jsonObject.toString();
      String localHotReloadJsonFilePath = getCachePath() + "/hotReloadJsBundleInfo.json";
      // createFileByDeleteOldFile removes any previous file before creating an empty one. A failed
      // write can therefore leave an empty file, which later reads as unparsable and returns null.
      boolean createFileSuccess = FileUtils.createFileByDeleteOldFile(localHotReloadJsonFilePath);
      if(createFileSuccess){
        boolean writeFileSuccess = FileIOUtils.writeFileFromString(localHotReloadJsonFilePath, jsonStr);
        if(!writeFileSuccess){
          ToastUtils.showLong("saveHotReloadVersionToLocalFile->writeFileFromString error!!!");
          return;
        }
      }else{
        ToastUtils.showLong("saveHotReloadVersionToLocalFile->createFileByDeleteOldFile error!!!");
        return;
      }
    }
  }

  /**
   * Every hot-reload file lives under getCacheDir(), which Android may clear. When the bundle, res
   * and appInfo.json are all gone, onCreate treats the launch as a first install and reseeds from
   * the APK.
   */
  private String getCachePath(){
    return getCacheDir().getPath();
  }
  private boolean jsBundleExistsAtCachePath(){
    String bundleFilePath = getCachePath() + "/index.android.bundle";
    return FileUtils.isFileExists(bundleFilePath);
  }
  /**
   * Looks for an entry named res directly under the cache directory. onCreate counts a launch as a
   * first install only when this, the bundle and appInfo.json are all absent.
   */
  private boolean resFileExistsAtDocumentPath(){
    String resFilePath = getCachePath() + "/res";
    return FileUtils.isFileExists(resFilePath);
  }

  // 从cache路径获取本地app版本号
  private String getAppVersionFromLocalFile(){
    String localAppJsonFilePath = getCachePath() + "/appInfo.json";
    boolean isFileExists = FileUtils.isFileExists(localAppJsonFilePath);
    if(isFileExists){
      String jsonContent =  FileIOUtils.readFile2String(localAppJsonFilePath);
      try {
        JSONObject localAppInfo = new JSONObject(jsonContent);
        return localAppInfo.getString("version");
      } catch (JSONException e) {
        e.printStackTrace();
        return null;
      }
    }
    return null;
  }

  // 首次安装热更新代码初始化文件
  private void initHotReloadFiles(){
    // 1.初始化Cache路径的版本号信息
    saveAppVersionToLocalFile();
    // 2.初始化Cache路径的最新热更新代码（bundle文件）
    copyMainJsBundleFileFromAppPathToCache();
    // 3.初始化Cache路径的图片等资源文件
    copyResFileFromAppPathToCache();
  }

  /**
   * copyFileFromAssets places the contents of assets/drawable directly into the cache directory,
   * and the unzip expects bundle.zip to be among them. Both failures only show a toast; startup
   * continues.
   */
  private void copyResFileFromAppPathToCache(){
    // 将热更新前的图片等资源文件（assets/drawable路径下）复制到Cache路径
    String cachePath = getCachePath();
    boolean copySuccess = ResourceUtils.copyFileFromAssets("drawable", cachePath);
    if(copySuccess){
      try {
        // Extracts next to the zip, into the cache directory itself.
        ZipUtils.unzipFile(cachePath + "/bundle.zip", cachePath);
      } catch (IOException e) {
        ToastUtils.showLong("copyResFileFromAppPathToCache unzip error!!!");
        e.printStackTrace();
      }
    }else{
      ToastUtils.showLong("copyResFileFromAppPathToCache error!!!");
    }
  }

  /**
   * A failed copy only shows a toast, leaving no file at the path the ReactNativeHost loads from.
   */
  private void copyMainJsBundleFileFromAppPathToCache(){
    // 将热更新前的main bundle文件(assets/index.android.bundle)复制到cache路径（apk的缓存路径）
    boolean copySuccess = ResourceUtils.copyFileFromAssets("index.android.bundle", getCachePath() + "/index.android.bundle");
    if(!copySuccess){
      ToastUtils.showLong("copyMainJsBundleFileFromAppPathToCache error!!!");
    }
  }

  /**
   * initHotReloadFiles calls this first, so appInfo.json records the installed version even when
   * the later copies fail. The next launch then finds a matching version and checks the server
   * rather than reseeding.
   */
  private void saveAppVersionToLocalFile(){
    JSONObject jsonObject = null;
    try {
      String versionNameStr = getAppVersionName();
      jsonObject = new JSONObject();
      jsonObject.put("version", versionNameStr);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    if(jsonObject!=null){
      String jsonStr = jsonObject.toString();
      String localAppJsonFilePath = getCachePath() + "/appInfo.json";
      boolean createFileSuccess = FileUtils.createFileByDeleteOldFile(localAppJsonFilePath);
      if(createFileSuccess){
        boolean writeFileSuccess = FileIOUtils.writeFileFromString(localAppJsonFilePath, jsonStr);
        if(!writeFileSuccess){
          ToastUtils.showLong("saveAppVersionToLocalFile->writeFileFromString error!!!");
          return;
        }
      }else{
        ToastUtils.showLong("saveAppVersionToLocalFile->createFileByDeleteOldFile error!!!");
        return;
      }
    }
  }

  // 获取APP版本号
  private String getAppVersionName() {
    // The installed versionName is the key for upgrade detection in onCreate and for the server's
    // "app" match.
    return AppUtils.getAppVersionName();
  }

  // 获取本地cache路径 js bundle文件路径
  private String getJsBundleCachePath(){
    // One path shared by the ReactNativeHost, the download writer and the upgrade cleanup;
    // changing it means moving all three together.
    return getCachePath() + "/index.android.bundle";
  }

  public MainActivity getMainActivity() {
    return this.mainActivity;
  }
  /**
   * The activity is forwarded to the lifecycle tracker only when it exists, that is, in the main
   * process after onCreateHandler.
   */
  public void setMainActivity(MainActivity mainActivity) {
    this.mainActivity = mainActivity;
    if(this.appLifecycleTracker!=null) {
      this.appLifecycleTracker.setMainActivity(mainActivity);
    }
  }

  /**
   * Developer support is off, so the host loads the JavaScript from getJSBundleFile instead of a
   * development server.
   */
  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          return false;
        }

        // Builds a Fresco image pipeline configuration and hands it to MainReactPackage through
        // MainPackageConfig, so React Native's image components use these cache limits. The
        // configuration is rebuilt on every call.
        @Override
        protected List<ReactPackage> getPackages() {

          /** RN 加载图片配置 **/

          MemoryTrimmableRegistry memoryTrimmableRegistry = NoOpMemoryTrimmableRegistry.getInstance();
          memoryTrimmableRegistry.registerMemoryTrimmable(new MemoryTrimmable() {
            @Override
            public void trim(MemoryTrimType memoryTrimType) {
              final double suggestedTrimRatio = memoryTrimType.getSuggestedTrimRatio();
              ToastUtils.showLong(String.format("Fresco onCreate suggestedTrimRatio : %f", suggestedTrimRatio));
              LogUtils.d(String.format("Fresco onCreate suggestedTrimRatio : %f", suggestedTrimRatio));
              // Matching is on the suggested trim ratio, not the enum constant, so any trim type
              // whose ratio equals one of these three also clears the memory caches.
              if(MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio ||
                  MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio() == suggestedTrimRatio ||
                  MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == suggestedTrimRatio){
                // 释放内存缓存
                Fresco.getImagePipeline().clearMemoryCaches();
              }
            }
          });

          // Limits, traced: 1048576 bytes (1 MiB) and 10 entries for the bitmap cache and the same
          // for its eviction queue, with 102400 bytes (100 KiB) per entry. A 200×200 ARGB_8888
          // bitmap takes 200·200·4 = 160000 bytes and so exceeds the per-entry cap.
          Supplier<MemoryCacheParams> mSupplierMemoryCacheParams = new Supplier<MemoryCacheParams>() {

            @Override
            public MemoryCacheParams get() {
              return new MemoryCacheParams(
                1048576, // 可用于内存缓存的最大内存量(以字节为单位)
                10, // 缓存条目的最大数量
                1048576, // 可用于已退出但仍未删除的缓存的最大内存量
                10, // 可退役的缓存条目的最大数量
                102400 /* 我们可以缓存单个条目的最大尺寸 */
              );
            }
          };
          // 硬盘缓存
          DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(MainApplication.this)
            .setMaxCacheSize(209715200L)
            .setMaxCacheSizeOnLowDiskSpace(104857600L)
            .setMaxCacheSizeOnVeryLowDiskSpace(20971520L)
            .build();
          // imagePipeline的全局配置
          ImagePipelineConfig config = ImagePipelineConfig.newBuilder(MainApplication.this)
            .setMemoryTrimmableRegistry(memoryTrimmableRegistry)
            .setBitmapMemoryCacheParamsSupplier(mSupplierMemoryCacheParams)
            .setMainDiskCacheConfig(diskCacheConfig)
            .build();
          // The disk cache above allows 209715200 bytes (200 MiB) normally, 100 MiB when disk
          // space is low and 20 MiB when it is very low.
          MainPackageConfig rnConfig = new MainPackageConfig.Builder()
            .setFrescoConfig(config)
            .build();

          // MainReactPackage is the only package that receives the Fresco configuration; the
          // others are built with their defaults.
          return Arrays.<ReactPackage>asList(
            new MainReactPackage(rnConfig),
            new RNCWebViewPackage(),
            new RealmReactPackage(),
            new RNViewShotPackage(),
            new LinearGradientPackage(),
            new RNDeviceInfo(),
            new PayReactPackage(),
            new UtilsReactPackage(),
            new UmsReactPackage(),
              new SecondScreenPackage(),
              new IMReactPackage(),
              new QrCodeViewPackage(),
              new FastImageViewPackage(),
              new ReactNativeAudioPackage(),
              new RNSoundPackage(),
              new ReactVideoPackage(),
              new SvgPackage(),
              new UploadFileReactPackage(),
              new OpenAppReactPackage(),
              new AsyncStoragePackage(),
              new RNCameraPackage()
          );
        }

        @Override
        protected String getJSBundleFile() {
          // Returns the cache path whether or not the file exists. onCreate seeds it synchronously
          // before any activity asks for the React instance, while downloaded bundles arrive later
          // on a worker thread.
          return getJsBundleCachePath();
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Installing MultiDex here, before onCreate, lets classes in secondary dex files load during
    // the rest of startup.
    MultiDex.install(this);
  }

  @Override
  public void onCreate() {
    // Fresco, instance and AppParamsUtils are set up in every process; everything else only runs
    // when the current process name equals the package name.
    super.onCreate();
    // Fresco 初始化
    Fresco.initialize(this);
    instance = this;
    AppParamsUtils.getInstance().init(this);
    // 判断加载的是否是主App，监控多次加载
    if (getPackageName().equals(ProcessUtils.getCurrentProcessName())) {

      // 配置APP启动时需要初始化的SDK
      this.onCreateHandler();

      // 判断是否第一次安装,判断bundle是否存在
      boolean jsBundleExistsAtCachePath = jsBundleExistsAtCachePath();
      // Decision, traced: bundle, res and appInfo.json all absent means first install (seed, then
      // check the server). A recorded version equal to the installed one means an ordinary launch
      // (check the server). Anything else, such as 1.0.0 recorded with 1.1.0 installed, or a
      // missing appInfo.json beside an existing bundle, deletes and reseeds without contacting the
      // server on this launch.
      String localAppVersion = getAppVersionFromLocalFile();
      boolean resFileExistsAtDocumentPath = resFileExistsAtDocumentPath();

      // 第一次安装，初始化热更新相关文件
      if(jsBundleExistsAtCachePath == false && localAppVersion == null && resFileExistsAtDocumentPath == false){
        // 初始化当前安装包的热更新本地代码library
        this.initHotReloadFiles();
        // 获取线上最新的热更新代码，只有在成功获取到在覆盖本地代码library
        this.getRemoteHotReloadHandler();
      }else {
        // Compared against the recorded version to tell an ordinary launch from an upgrade.
        String currentAppVersion =  this.getAppVersionName();
        // 首次安装之后的版本，且不升级
        if (localAppVersion != null && localAppVersion.equals(currentAppVersion)) {
          // 获取线上最新的热更新代码，只有在成功获取到在覆盖本地代码library
          this.getRemoteHotReloadHandler();
        }
        // 首次安装之后的版本，且升级
        else {
          // 1.删除cache路径（apk的缓存路径）app版本号信息
          this.delAppVersionLocalFileAtCachePath();
          // 2.删除cache路径（apk的缓存路径）main bundle文件(index.android.bundle)
          this.delMainJsBundleFileAtCachePath();
          // 3.删除Cache路径（apk的缓存路径）的图片等资源文件
          this.delResFileAtCachePath();
          // 4.初始化热更新文件
          this.initHotReloadFiles();
        }
      }
    }
  }

  /**
   * Removes only the four drawable density folders and bundle.zip, each independently, with a
   * toast for each failure. Other entries copied from assets stay in place.
   */
  private void delResFileAtCachePath() {
    // 删除Cache路径（apk的缓存路径）的图片等资源文件
    String mdpiPath = getCachePath() + "/drawable-mdpi";
    String xhdpiPath = getCachePath() + "/drawable-xhdpi";
    String xxhdpiPath = getCachePath() + "/drawable-xxhdpi";
    String xxxhdpiPath = getCachePath() + "/drawable-xxxhdpi";
    boolean deleteMDPISuccess = FileUtils.deleteDir(mdpiPath);
    if(!deleteMDPISuccess){
      ToastUtils.showLong("delResFileAtCachePath:drawable-mdpi error!!!");
    }
    boolean deleteXHDPISuccess = FileUtils.deleteDir(xhdpiPath);
    if(!deleteXHDPISuccess){
      ToastUtils.showLong("delResFileAtCachePath:drawable-xhdpi error!!!");
    }
    boolean deleteXXHDPISuccess = FileUtils.deleteDir(xxhdpiPath);
    if(!deleteXXHDPISuccess){
      ToastUtils.showLong("delResFileAtCachePath:drawable-xxhdpi error!!!");
    }
    boolean deleteXXXHDPISuccess = FileUtils.deleteDir(xxxhdpiPath);
    if(!deleteXXXHDPISuccess){
      ToastUtils.showLong("delResFileAtCachePath:drawable-xxxhdpi error!!!");
    }
    boolean deleteZipSuccess = FileUtils.deleteFile(getCachePath() + "/bundle.zip");
    if(!deleteZipSuccess){
      ToastUtils.showLong("delResFileAtCachePath:bundle.zip error!!!");
    }
  }

  /**
   * The result is ignored; initHotReloadFiles copies a fresh bundle over this path next.
   */
  private void delMainJsBundleFileAtCachePath() {
    FileUtils.deleteFile(getJsBundleCachePath());
  }

  /**
   * Removing appInfo.json first means that if startup stops during reseeding, the next launch does
   * not see a matching version.
   */
  private void delAppVersionLocalFileAtCachePath() {
    String localAppJsonFilePath = getCachePath() + "/appInfo.json";
    FileUtils.deleteFile(localAppJsonFilePath);
  }

  /**
   * Runs its callback on the request thread. Example: recorded hot version "5" and server "6"
   * downloads; "6" and "6" does nothing; no recorded version downloads whatever the server offers.
   */
  private void getRemoteHotReloadHandler(){
    this.getRemoteHotReloadVersion(new GetRemoteHotReloadVersionCallback() {
      @Override
      public void callback(String verisonid, String packageUrl) {
        // A null version covers every failure from getRemoteHotReloadVersion, so nothing is
        // downloaded.
        if(verisonid==null) {
          return;
        }
        String localHotReloadVersion = getHotReloadVersionFromLocalFile();
        // APP启动时获取的热更新代码
        if(localHotReloadVersion==null){
          // 获取热更新代码
          getRemoteHotReloadJsBundle(verisonid, packageUrl);
        }
        // 当前APP运行时获取的热更新代码
        else{
          // 如果新的热更新代码的版本号和本地库代码不一致，重新获取并保存在本地，重启APP新的热更新代码生效。
          if(!localHotReloadVersion.equals(verisonid)){
            getRemoteHotReloadJsBundle(verisonid, packageUrl);
          }
        }
      }
    });
  }

  /**
   * Must run before getRemoteHotReloadHandler, since it sets ENV, GROUP_ID, HOT_RELOAD_SERVER_URL
   * and CHANNEL_CODE_FOR_HOT_RELOAD_SERVER, which the version request reads.
   */
  private void onCreateHandler() {
    // Turns off LogUtils output for the process, so later LogUtils.d calls in this class print
    // nothing.
    LogUtils.getConfig().setLogSwitch(false);
    appLifecycleTracker = new AppLifecycleTracker();
    registerActivityLifecycleCallbacks(appLifecycleTracker);
    // Optional metadata; when absent, HttpClient keeps its own host setting.
    String host = MetaDataUtils.getMetaDataInApp("host");
    if(host!=null){
      HttpClient.getInstance().setHost(host);
    }
    WX_APP_ID = MetaDataUtils.getMetaDataInApp("weixin_app_id");
    QQ_APP_ID = MetaDataUtils.getMetaDataInApp("qq_app_id");
    IM_APP_ID = MetaDataUtils.getMetaDataInApp("im_app_id");
    GaoDeAppId = MetaDataUtils.getMetaDataInApp("gaode_app_id");
    GROUP_ID = MetaDataUtils.getMetaDataInApp("group_id");
    ENV = MetaDataUtils.getMetaDataInApp("env");
    if(ENV_TEST.equals(ENV)) {
      HOT_RELOAD_SERVER_URL = HOT_RELOAD_SERVER_URL_TEST;
    } else if(ENV_PRE.equals(ENV)) {
      HOT_RELOAD_SERVER_URL = HOT_RELOAD_SERVER_URL_PRE;
    } else if(ENV_PRD.equals(ENV)) {
      HOT_RELOAD_SERVER_URL = HOT_RELOAD_SERVER_URL_PRD;
    }
    if (GROUP_ID.equals(GROUP_ID_EEP)) {
      CHANNEL_CODE_FOR_HOT_RELOAD_SERVER = CHANNEL_CODE_EEP_FOR_HOT_RELOAD_SERVER;
    } else if (GROUP_ID.equals(GROUP_ID_WXXG)) {
      CHANNEL_CODE_FOR_HOT_RELOAD_SERVER = CHANNEL_CODE_WXXG_FOR_HOT_RELOAD_SERVER;
    }else if (GROUP_ID.equals(GROUP_ID_YQPLUS)) {
      CHANNEL_CODE_FOR_HOT_RELOAD_SERVER = CHANNEL_CODE_YQPLUS_FOR_HOT_RELOAD_SERVER;
    } else if (GROUP_ID.equals(GROUP_ID_ZAPP)) {
      CHANNEL_CODE_FOR_HOT_RELOAD_SERVER = CHANNEL_CODE_ZAPP_FOR_HOT_RELOAD_SERVER;
    } else if (GROUP_ID.equals(GROUP_ID_CPOS)) {
      CHANNEL_CODE_FOR_HOT_RELOAD_SERVER = CHANNEL_CODE_CPOS_FOR_HOT_RELOAD_SERVER;
    } else if (GROUP_ID.equals(GROUP_ID_CPOSX)) {
      CHANNEL_CODE_FOR_HOT_RELOAD_SERVER = CHANNEL_CODE_CPOSX_FOR_HOT_RELOAD_SERVER;
    }
    // Push registration runs only when Utils.isHuaweiDevice() returns false and shouldInit
    // confirms the main process.
    if(!Utils.isHuaweiDevice()) {
      String thirdAppId = MetaDataUtils.getMetaDataInApp("xiaomi_app_id");
      if(!thirdAppId.equals("")) {
        thirdAppId = thirdAppId.substring(7);  // 去掉元数据值的前7个字符前缀
      }
      String thirdAppKey = MetaDataUtils.getMetaDataInApp("xiaomi_app_key");
      if(!thirdAppKey.equals("")) {
        thirdAppKey = thirdAppKey.substring(7);  // 去掉元数据值的前7个字符前缀
      }
      // 只在主进程中注册小米push服务
      if(this.shouldInit()) {
        // Catches Error rather than Exception, so class-loading failures from the push SDK are
        // logged instead of ending startup. With logging switched off above, that message is not
        // printed.
        try {
          MiPushClient.registerPush(this, thirdAppId, thirdAppKey);
        } catch (Error e) {
          LogUtils.d("MiPushClient.registerPush执行失败:" + e.toString());
        }
      }
    }
    String buglyAppid = MetaDataUtils.getMetaDataInApp("bugly_app_id");
    // The third argument is the debug flag, passed as false.
    CrashReport.initCrashReport(getApplicationContext(), buglyAppid, false);
    // Initializes SoLoader before React Native loads its native libraries; false disables native
    // exopackage loading.
    SoLoader.init(this, /* native exopackage */ false);
    this.initOkGo();
    this.initQbSdk();
  }

  private void initQbSdk() {
    QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

      @Override
      public void onCoreInitFinished() {
      }

      @Override
      public void onViewInitFinished(boolean isX5Core) {
        // X5初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
        LogUtils.d(" =========onViewInitFinished is " + isX5Core);
      }
    };
    // Initialization is asynchronous. onViewInitFinished reports whether the X5 core loaded, and
    // its log line is silent while LogUtils is switched off.
    QbSdk.initX5Environment(getApplicationContext(), cb);
  }

  /**
   * Configures the shared OkGo client with full body logging at INFO under the tag "OkGo" and
   * 60000 ms read, write and connect timeouts. The hot-reload requests above use their own
   * OkHttpClient instances instead.
   */
  private void initOkGo() {
    OkGo.getInstance().init(this);
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    //log相关
    HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor("OkGo");
    httpLoggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
    httpLoggingInterceptor.setColorLevel(Level.INFO);
    builder.addInterceptor(httpLoggingInterceptor);

    //超时时间设置，60秒
    builder.readTimeout(60000L, TimeUnit.MILLISECONDS);      //全局的读取超时时间
    builder.writeTimeout(60000L, TimeUnit.MILLISECONDS);     //全局的写入超时时间
    builder.connectTimeout(60000L, TimeUnit.MILLISECONDS);   //全局的连接超时时间
    OkGo.getInstance().setOkHttpClient(builder.build());
  }

  /**
   * Scans the running processes for the entry with this pid and returns true only when its name
   * equals the package name, the main process.
   */
  private boolean shouldInit() {
    ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
    List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
    String mainProcessName = getPackageName();
    int myPid = android.os.Process.myPid();
    for (ActivityManager.RunningAppProcessInfo info : processInfos) {
      if (info.pid == myPid && mainProcessName.equals(info.processName)) {
        return true;
      }
    }
    return false;
  }

}
