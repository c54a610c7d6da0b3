/*
 * Holds the phone-call gift state: the gift list from the server config, a history of received
 * gifts, and the on-disk animation frames for each gift. downloadGiftConfig fetches the config,
 * drops local gift folders whose tag check fails, then downloads and unzips each missing animation
 * on its own AsyncTask. When the last task finishes, the frame folders are loaded into giftBeans.
 * Progress moves through downloadState, and an optional listener is told about each stage. The
 * fields are shared between the network callbacks, the tasks' onPostExecute and the public
 * getters, and no locking is used.
 */
package com.netease.huatian.phone.gift;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.common.crypto.MD5Utils;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.file.FileUtil;
import com.netease.huatian.common.utils.file.IOUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONGiftBean;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.phone.PhoneCallStatics;
import com.netease.huatian.phone.PhoneFragmentModule;
import com.netease.huatian.phone.bean.PhoneHistoryGiftBean;
import com.netease.huatian.phone.bean.UnityBasePhoneStaticBean;
import com.netease.huatian.phone.bean.UnityHttpPhoneStaticBean;
import com.netease.huatian.service.http.HTHttpManager;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.utils.Utils;
import com.netease.mam.agent.android.instrumentation.OkHttp3Instrumentation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GiftModule {

    /**
     * Newest first, because addHistoryGift inserts at index 0.
     */
    private List<PhoneHistoryGiftBean> historyGifts;
    /**
     * Replaced only by a config response whose list is non-empty, and cleared by clearGifts.
     */
    private List<JSONGiftBean.CallGift> callGifts;
    /**
     * Created eagerly when the class loads, so the constructor's directory creation runs at that
     * point.
     */
    private static GiftModule instance = new GiftModule();
    /**
     * Holds one folder per gift, named by getGiftKey and filled with PNG frames and tag.txt.
     */
    public final String giftDir;
    /**
     * Holds the downloaded archives before they are unzipped into giftDir.
     */
    public final String giftZipDir;
    private GiftDownloadState downloadState;
    private GiftDownloadListener downloadListener;
    /**
     * Number of downloads still running; stays -1 until a config with a non-empty list arrives,
     * and each finished task counts it down.
     */
    private int giftCount = -1;
    /**
     * Maps a gift key to its frame set; filled only by loadLocalGiftConfig.
     */
    private Map<String, GiftBean> giftBeans;

    /**
     * IDLE at start and after clearGifts, FAILED after a config error, SUCCESS once frames are
     * loaded or there is nothing to load.
     */
    enum GiftDownloadState {
        IDLE, LOADING, SUCCESS, FAILED
    }

    private GiftModule() {
        super();
        giftDir = Constant.huatianDirPath + "gift/";
        giftZipDir = Constant.huatianDirPath + "gift_zip/";
        giftBeans = new HashMap<>();
        historyGifts = new ArrayList<>();
        callGifts = new ArrayList<>();
        downloadState = GiftDownloadState.IDLE;
        initDirs();
    }

    public static GiftModule getInstance() {
        return instance;
    }

    /**
     * Counts history entries whose file-name id equals giftId and whose inner bean's sender equals
     * fromUid; an empty giftId or fromUid gives 0. Example: three entries for gift "a", two of
     * them from "u1", so ("a", "u1") returns 2.
     */
    public int countHistoryGifts(String giftId, String fromUid) {
        int ans = 0;
        for (PhoneHistoryGiftBean bean : historyGifts) {
            if (bean != null
                    && !TextUtils.isEmpty(giftId)
                    && bean.getBean() != null
                    && !TextUtils.isEmpty(fromUid)
                    && giftId.equals(bean.getGiftFileNameId())
                    && fromUid.equals(bean.getBean().getFromUid()))
                ans++;
        }
        return ans;
    }

    /**
     * Returns null until the key's folder has been loaded by a reload.
     */
    public GiftBean getGiftBean(String giftkey) {
        return giftBeans.get(giftkey);
    }

    /**
     * Index 0 is the most recently added gift; an index outside 0..getHistoryCount()-1 throws.
     */
    public PhoneHistoryGiftBean getHistoryGift(int index) {
        return historyGifts.get(index);
    }

    public int getHistoryCount() {
        return historyGifts.size();
    }

    public GiftDownloadState getDownloadState() {
        return downloadState;
    }

    public void initDirs() {
        createDirs(giftDir);
        createDirs(giftZipDir);
    }

    /**
     * Lists the folder names under giftDir and keeps those that pass the tag check. A folder that
     * fails the check is deleted as a side effect, so it will count as new and be downloaded
     * again.
     */
    public List<String> loadLocalGiftNames() {
        File file = new File(giftDir);
        List<String> localGiftName = new ArrayList<>();
        if (!file.exists()) {
            L.debug("GiftModule", giftDir + "is not exist");
            return localGiftName;
        }
        if (file.isDirectory()) {
            String[] filePaths = file.list();
            if (filePaths != null && filePaths.length > 0) {
                for (int i = 0; i < filePaths.length; i++) {
                    String giftPath = giftDir + filePaths[i];
                    L.debug("GiftModule", "method->loadLocalGiftConfig giftPath: " + giftPath);
                    if (isGiftValid(giftPath)) {
                        localGiftName.add(filePaths[i]);
                    } else {
                        removeDir(giftPath);
                    }
                }
            }
        }
        return localGiftName;
    }

    //判断是否需要下载礼物文件
    private List<SimpleGiftBean> filterNewGifts(List<JSONGiftBean.CallGift> lists, List<String> localGiftName) {
        // Returns the config gifts whose key is not among the local folder names. Example: keys
        // [k1, k2, k3] with local [k2] give entries for k1 and k3. Each entry pairs the animation
        // URL with the key.
        if (lists == null || lists.size() == 0) {
            return new ArrayList<>();
        }
        List<SimpleGiftBean> newGifts = new ArrayList<>();
        for (JSONGiftBean.CallGift callGift : lists) {
            boolean isExist = false;
            String key = getGiftKey(callGift);
            for (String localKey : localGiftName) {
                if (key.equals(localKey)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                newGifts.add(new SimpleGiftBean(callGift.getAnimation(), key));
            }
        }
        return newGifts;
    }

    /**
     * Streams the response body into giftZipDir/fileName and returns that path; both streams are
     * closed in finally even when a read or write throws.
     */
    private String saveZipFile(String fileName, ResponseBody body) throws IOException {
        InputStream input = null;
        FileOutputStream output = null;
        String zipDir = giftZipDir;
        L.debug("GiftModule", "saveZipFile zipDir: " + zipDir);
        createDirs(zipDir);
        File politicFile = getZipFile(zipDir, fileName);
        try {
            input = body.byteStream();
            // The false flag truncates any earlier archive of the same name rather than appending
            // to it.
            output = new FileOutputStream(politicFile, false);
            final int DOWNLOAD_CHUNK_SIZE = 2048;
            byte[] buffer = new byte[DOWNLOAD_CHUNK_SIZE];
            int bufferLength;
            body.contentLength();
            // Copies in 2048-byte chunks until read reports no more bytes.
            while ((bufferLength = input.read(buffer, 0, buffer.length)) > 0) {
                L.debug(this, "down size " + bufferLength);
                output.write(buffer, 0, bufferLength);
            }
            L.debug(this, "zip path =" + politicFile.getPath());
        } finally {
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(output);
        }
        L.debug("GiftModule", "zip path =" + politicFile.getPath());
        return politicFile.getPath();
    }

    /**
     * ensureDir creates only the last level of path, unlike createDirs.
     */
    private File getZipFile(String path, String fileName) {
        ensureDir(path);
        try {
            File politicFile = new File(path + fileName);
            return politicFile;
        } catch (Exception e) {
            L.exception(e);
            return null;
        }
    }

    private void ensureDir(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            L.exception(e);
        }
    }

    /**
     * Empties the archive folder before a new batch of downloads starts.
     */
    private void clearZipDir() {
        File file = new File(giftZipDir);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * Extracts the archive into destFilePath and reports whether FileUtil.unzip succeeded.
     */
    private boolean moveFile(String zipFilePath, String destFilePath) {
        return FileUtil.unzip(zipFilePath, destFilePath);
    }

    public void setDownloadListener(GiftDownloadListener listener) {
        this.downloadListener = listener;
    }

    private boolean isGiftValid(String giftPath) {
        return checkTagForGift(giftPath);
    }

    /**
     * Clears giftBeans first, so keys missing from localKeys disappear from the map.
     */
    private boolean reloadGifts(List<String> localKeys) {
        giftBeans.clear();
        return loadLocalGiftConfig(localKeys);
    }

    /**
     * Builds one GiftBean per key from giftDir/key/. Frames are 1.png, 2.png and so on, up to the
     * first missing number, followed by bg.png if present. Returns false only for a null or empty
     * key list.
     */
    private boolean loadLocalGiftConfig(List<String> localKeys) {
        if (localKeys == null || localKeys.isEmpty()) {
            return false;
        }
        for (int i = 0; i < localKeys.size(); i++) {
            GiftBean giftBean = new GiftBean();
            String key = localKeys.get(i);
            giftBean.setExtra(key);
            // A key is still put in the map with no frames when this folder does not exist.
            String dirPath = giftDir + key + "/";
            File dir = new File(dirPath);
            if (dir.exists() && dir.isDirectory()) {
                List<String> frameNames = new ArrayList<>();
                // The loop bound is the folder's entry count, so the scan stops before it runs out
                // of numbers. Example: 1.png, 2.png, 3.png and tag.txt give four entries; k=4
                // finds no 4.png, so bg.png is tried and the loop breaks, leaving frames 1 to 3
                // titled "animation".
                for (int k = 1; dir.list() != null && k <= dir.list().length; k++) {
                    String png = String.valueOf(k) + ".png";
                    String framePath = dirPath + png;
                    if (new File(framePath).exists()) {
                        frameNames.add(png);
                    } else {
                        String bgPath = dirPath + "bg.png";
                        if (new File(bgPath).exists()) {
                            frameNames.add("bg.png");
                        } else {
                            L.error("GiftModule", "getLocalGifts file: " + bgPath + " is not exist");
                        }
                        break;
                    }
                }
                // The title is "bg" whenever bg.png was added. Example: 1.png, bg.png and tag.txt
                // give frames [1.png, bg.png], typed and titled "bg".
                if (frameNames != null && frameNames.size() > 0) {
                    giftBean.setTitle("animation");
                    for (String frameName : frameNames) {
                        String framePath = dirPath + frameName;
                        GiftBean.GiftFrame frame = new GiftBean.GiftFrame(framePath, 0);
                        if (frameName.equals("bg.png")) {
                            frame.setType("bg");
                            giftBean.setTitle("bg");
                        }
                        giftBean.addFrame(frame);
                    }
                }
            }
            giftBeans.put(key, giftBean);
        }
        return true;
    }

    /**
     * Deletes the files inside dir, then deletes dir itself once it has no entries left.
     */
    private void removeDir(String dir) {
        File file = new File(dir);
        deleteRecursively(file);
        if (file.isDirectory()) {
            if (file.listFiles() == null || file.listFiles().length == 0) {
                file.delete();
            }
        }
    }

    /**
     * Only regular files are deleted; directories are walked but left in place for the caller to
     * remove.
     */
    private void deleteRecursively(File f) {
        if (f != null && f.exists()) {
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        deleteRecursively(files[i]);
                    }
                }
            } else {
                boolean deleteResult = f.delete();
                L.debug("GiftModule", "removeDir deleteResult: " + deleteResult
                        + " fileName: " + f.getName());
            }
        }
    }

    /**
     * Sends a statistic, then fetches the gift config asynchronously; all further work happens in
     * the callbacks below.
     */
    public void downloadGiftConfig(final Context context) {
        reportPhoneStatic("download_gift", new UnityHttpPhoneStaticBean());
        NetApi<JSONGiftBean> api = new NetApi<JSONGiftBean>() {
            @Override
            protected boolean onError(NetException e) {
                // A null exception gets only the generic toast. Otherwise the code and API message
                // are reported, and that message is shown when it is non-empty.
                if (e == null) {
                    CustomToast.showToastImmediately(context, R.string.base_loading_failed);
                } else {
                    UnityHttpPhoneStaticBean bean = new UnityHttpPhoneStaticBean();
                    bean.code = String.valueOf(e.getCode());
                    bean.apiErrorMessage = e.getApiErrorMessage();
                    reportPhoneStatic("download_gift_err", bean);
                    if (TextUtils.isEmpty(e.getApiErrorMessage())) {
                        CustomToast.showToastImmediately(context, R.string.base_loading_failed);
                    } else {
                        CustomToast.showTextImmediately(context, e.getApiErrorMessage());
                    }
                }
                if (downloadListener != null) {
                    downloadListener.onFailedLoadingConfig();
                }
                downloadState = GiftDownloadState.FAILED;
                return true;
            }


            // Notifies onStartLoadingConfig and sets LOADING on the request's completion hook.
            @Override
            public void onComplete() {
                super.onComplete();
                if (downloadListener != null) {
                    downloadListener.onStartLoadingConfig();
                }
                downloadState = GiftDownloadState.LOADING;
            }

            @Override
            protected void onSuccess(JSONGiftBean json) {
                // The success statistic is sent whenever a response object exists, even one with
                // an empty list.
                if (json != null) {
                    UnityHttpPhoneStaticBean bean = new UnityHttpPhoneStaticBean();
                    bean.code = json.code;
                    bean.apiErrorMessage = json.apiErrorMessage;
                    reportPhoneStatic("download_gift_succ", bean);
                }
                // A null or empty list ends at SUCCESS without touching callGifts or giftBeans.
                if (null != json && json.getList() != null && json.getList().size() > 0) {
                    callGifts.clear();
                    callGifts.addAll(json.getList());
                    // Scanning also deletes local folders that fail the tag check, so those gifts
                    // are filtered in as new.
                    List<String> localGiftName = loadLocalGiftNames();
                    List<SimpleGiftBean> lists = filterNewGifts(json.getList(), localGiftName);
                    // Counted down by each task's onPostExecute; the last one to finish loads the
                    // frames.
                    giftCount = lists.size();
                    if (giftCount > 0) {
                        if (downloadListener != null) {
                            downloadListener.onStartDownload();
                        }
                        clearZipDir();
                        for (SimpleGiftBean callGift : lists) {
                            startDownloadTask(context, callGift.key, callGift.value);
                        }
                    } else if (giftCount == 0) {
                        reloadGifts(getGiftKeys());
                        if (downloadListener != null) {
                            downloadListener.onDownloadFinish();
                        }
                        downloadState = GiftDownloadState.SUCCESS;
                    }
                } else {
                    // Ends at SUCCESS without starting any downloads.
                    if (downloadListener != null) {
                        downloadListener.onDownloadFinish();
                    }
                    downloadState = GiftDownloadState.SUCCESS;
                }
            }
        };
        api.setUrl(ApiUrls.GIFT_CONFIG);
        api.get();
        Net.executeAsync(api);
    }

    /**
     * The first argument is used as the download URL and the second as the folder and archive
     * name.
     */
    private void startDownloadTask(Context context, String url, String fileName) {
        new DownloadAndUnzipTask(context, fileName).execute(url);
    }

    /**
     * Keys are in config order, and duplicate animations give duplicate keys.
     */
    private List<String> getGiftKeys() {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < callGifts.size(); i++) {
            keys.add(getGiftKey(callGifts.get(i)));
        }
        return keys;
    }

    public void addHistoryGift(PhoneHistoryGiftBean giftBean) {
        historyGifts.add(0, giftBean);
    }

    /**
     * Resets the in-memory state and state flag only; files on disk and giftCount are left as they
     * are.
     */
    public void clearGifts() {
        historyGifts.clear();
        callGifts.clear();
        giftBeans.clear();
        downloadState = GiftDownloadState.IDLE;
    }

    public List<JSONGiftBean.CallGift> getCallGifts() {
        return callGifts;
    }

    /**
     * Matches on the gift id and returns the first match, or null when fid is empty or nothing
     * matches.
     */
    public JSONGiftBean.CallGift findCallGift(String fid) {
        if (TextUtils.isEmpty(fid)) {
            return null;
        }
        for (JSONGiftBean.CallGift oGift : callGifts) {
            if (oGift.getId().equals(fid)) {
                return oGift;
            }
        }
        return null;
    }

    /**
     * The MD5 of the animation URL serves as folder name, archive name and giftBeans key, which
     * keeps the three in step.
     */
    public static String getGiftKey(JSONGiftBean.CallGift bubble) {
        return MD5Utils.md5(bubble.getAnimation());
    }

    /**
     * Called on the threads that run the config callbacks and onPostExecute.
     */
    public interface GiftDownloadListener {
        void onStartLoadingConfig();

        void onStartDownload();

        void onDownloadFinish();

        void onFailedLoadingConfig();
    }

    //检查tag.txt文件判断相关文件是否被篡改或截断
    private boolean checkTagForGift(String giftPath) {
        // Recomputes the checksum in the same way as computeDirChecksum and compares it with the
        // text stored in tag.txt. A missing or empty tag file, or a read error, gives false.
        String dirName = giftPath;
        String checkSum = "";
        File dir = new File(dirName);
        if (dir != null && dir.exists() && dir.isDirectory()) {
            String[] files = dir.list();
            StringBuilder sb = new StringBuilder();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    if (!files[i].contains("tag")) {
                        sb.append(files[i]);
                    }
                }
                if (!TextUtils.isEmpty(sb)) {
                    checkSum = MD5Utils.md5(sb.toString());
                }
            }
        }
        L.debug("GiftModule", "checkTagForGift calculate checkSum: " + checkSum);
        // The lines are joined without separators before the comparison, matching the single value
        // storeGiftTag writes.
        File tagFile = new File(giftPath + "/tag.txt");
        if (tagFile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(tagFile);
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader bufferedReader = new BufferedReader(isr);
                String line = "";
                StringBuilder builder = new StringBuilder();
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                }
                L.debug("GiftModule", "checkTagForGift read checkSum from file: " + builder.toString());
                bufferedReader.close();
                if (!TextUtils.isEmpty(builder)) {
                    return builder.toString().equals(checkSum);
                } else {
                    return false;
                }
            } catch (FileNotFoundException e) {
                L.error("GiftModule", "checkTagForGift e: " + e);
            } catch (IOException e) {
                L.error("GiftModule", "checkTagForGift e: " + e);
            }
        }
        return false;
    }

    /**
     * Writes the current checksum of the unzipped folder into tag.txt, creating the file if
     * needed. Returns false when creation or writing fails.
     */
    private boolean storeGiftTag(String giftPath) {
        String checkSum = computeDirChecksum(giftPath);
        File tagFile = new File(giftPath + File.separator + "tag.txt");
        if (!tagFile.exists()) {
            try {
                tagFile.createNewFile();
            } catch (IOException e) {
                L.error("GiftModule", "storeGiftMd5 exception: " + e);
                return false;
            }
        }
        if (tagFile.exists()) {
            try {
                FileOutputStream fos = new FileOutputStream(tagFile);
                OutputStreamWriter osw = new OutputStreamWriter(fos);
                BufferedWriter bufferedWriter = new BufferedWriter(osw);
                bufferedWriter.write(checkSum);
                bufferedWriter.flush();
                bufferedWriter.close();
                return true;
            } catch (FileNotFoundException e) {
                L.error("GiftModule", "storeGiftMd5 e: " + e);
            } catch (IOException e) {
                L.error("GiftModule", "storeGiftMd5 e: " + e);
            }
        }
        return false;
    }

    /**
     * Joins the names of all entries without "tag" in them, in listing order, and hashes them with
     * MD5. tag.txt is excluded, so writing it does not change the sum; with no other entries the
     * sum stays empty.
     */
    private String computeDirChecksum(String giftPath) {
        String dirName = giftPath;
        String checkSum = "";
        File dir = new File(dirName);
        if (dir != null && dir.exists() && dir.isDirectory()) {
            String[] files = dir.list();
            StringBuilder sb = new StringBuilder();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    if (!files[i].contains("tag")) {
                        sb.append(files[i]);
                    }
                }
                if (!TextUtils.isEmpty(sb)) {
                    checkSum = MD5Utils.md5(sb.toString());
                }
            }
        }
        return checkSum;
    }

    /**
     * Non-static so that it can use giftDir, the save and unzip helpers, and the shared giftCount.
     */
    public class DownloadAndUnzipTask extends AsyncTask<String, Void, Boolean> {

        private Context context;
        private String fileName;

        public DownloadAndUnzipTask(Context context, String fileName) {
            this.context = context;
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The user id is appended as access_token to the download URL.
            String token = Utils.getUserId(context);
            String url = params[0] + "?" + "access_token=" + token;
            // the access token is kept out of the log
            L.debug("GiftModule", "DownTask url =" + params[0]);
            boolean success = false;
            try {
                Request.Builder builder = new Request.Builder();
                builder.url(url);
                // A request that is not https also carries a protocol header and a signature of
                // the full URL keyed by the user's token secret.
                if (!url.startsWith("https")) {
                    builder.addHeader("protocol", "http");
                    builder.addHeader("signature",
                            HTUtils.encrypt(url, Utils.getTokenSecret(context)));
                }
                OkHttpClient client = HTHttpManager.getCommonClient();
                Request request = builder.build();
                // The call goes through OkHttp3Instrumentation whenever client is an OkHttpClient
                // instance.
                Call call = !(client instanceof OkHttpClient)
                        ? client.newCall(request)
                        : OkHttp3Instrumentation.newCall(client, request);
                Response response = call.execute();

                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    throw new Exception("body is null");
                }

                L.debug("GiftModule", "download file size " + responseBody.contentLength()
                        + ",statue = " + response.code());
                // The archive name and the unzip folder are both fileName, so a gift's archive and
                // folder share its key.
                String zipFilePath = saveZipFile(fileName, responseBody);
                String destFilePath = giftDir + fileName;
                L.debug("GiftModule", "zipFilePath: " + zipFilePath
                        + " destFilePath: " + destFilePath);
                // True is returned only when unzipping and writing the tag both succeed; any
                // exception yields false.
                success = moveFile(zipFilePath, destFilePath);
                if (success) {
                    return storeGiftTag(destFilePath);
                }
            } catch (Exception e) {
                L.error("GiftModule", "download gift zip file exception: " + e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            L.debug("GiftModule", "onPostExecute result: " + result
                    + " downloadFile: " + fileName);
            // Runs on the main thread once per task whatever the result, so a failed download
            // still counts toward finishing the batch.
            giftCount--;
            if (giftCount == 0) {
                reloadGifts(getGiftKeys());
                if (downloadListener != null) {
                    downloadListener.onDownloadFinish();
                }
                downloadState = GiftDownloadState.SUCCESS;
            }
        }
    }

    /**
     * Creates every missing parent level with mkdirs.
     */
    private void createDirs(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
            L.debug("GiftModule", "create dir");
        } else {
            L.debug("GiftModule", "dir is exist");
        }
    }

    /**
     * Stamps the bean with the current call's uuid and peer user id from PhoneFragmentModule
     * before sending it under key.
     */
    private void reportPhoneStatic(String key, UnityBasePhoneStaticBean bean) {
        bean.uuid = PhoneFragmentModule.getInstance().getUuid();
        bean.audio_uid = PhoneFragmentModule.getInstance().getChatUserId();
        PhoneCallStatics.sendUnityStatistic(key, bean);
    }
}
