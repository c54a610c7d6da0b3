/*
 * Scans the upload directory for crash artifacts, sorts them into groups by kind, checks each
 * group, writes a JSON .cfg of report parameters beside it, and packs the group into a .zip in
 * that same directory. zipLogs drives the whole path: filterZipCandidates lists files and deletes
 * expired ones, filterDifferentTypes builds groups that each carry the shared data files,
 * isEffective prunes duplicates, applyErrorType records error_type and crash_time, and
 * createParamJson merges those into the base params. extraParams is shared instance state, so keys
 * written for one group stay visible to later groups. getSuitableZipFileList later returns the
 * packed zips, newest first.
 */
package com.netease.androidcrashhandler.zip;

import android.text.TextUtils;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.config.ConfigCore;
import com.netease.androidcrashhandler.entity.param.ParamsInfo;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public
class ZipCore {
    /**
     * Directory that every file name in this class is resolved against. When it is empty, zipLogs
     * and its helpers return without doing anything.
     */
    private String      uploadFilePath  = "";                           // 上传的勾追数据的路径

    /**
     * 设置此路径进来的zip包路径
     *
     * @param uploadPath 上传的zip包路径
     */
    public
    void setUploadFilePath(String uploadPath) {
        uploadFilePath = uploadPath;
    }

    /**
     * Chooses which params set createParamJson starts from. It is also the only way files ending
     * in __lag__ or .map get grouped.
     */
    private boolean     appLaunch       = false;                        // 是否是app启动时处理，否则为后台处理
    /**
     * 设置是否为app启动时处理
     *
     * @param isAppLaunch true为app启动时处理，false为后台处理
     */
    public
    void setAppLaunch(boolean isAppLaunch) {
        appLaunch = isAppLaunch;
    }

    /**
     * Collects error_type and crash_time for the current group. Code here only adds or overwrites
     * keys and never removes them, so a value set for one group stays until a later group
     * overwrites it.
     */
    private JSONObject  extraParams     = new JSONObject();             // 额外传入的参数
    /**
     * When non-empty, this value is used for NTMAIN_ files instead of the type taken from the file
     * suffix.
     */
    private String      errorType       = null;                         // 错误类型
    /**
     * 设置NTMAIN_开头的文件所用的错误类型
     *
     * @param etype 异常传递过来的错误类型
     */
    public
    void setErrorType(String etype) {
        errorType = etype;
    }

    public
    ZipCore() {
        // init must run before sUploadFilePath is read, because the directory comes from it.
        // setUploadFilePath can replace the directory afterwards.
        InitProxy.init();
        uploadFilePath = InitProxy.sUploadFilePath;
    }

    /**
     * 勾追框架错误日志过滤的入口
     *
     * @param isChecked 为true时，处理完后删除所有过滤出的文件
     */
    public
    void zipLogs(boolean isChecked) {
        LogUtils.d("trace", "ZipCore [zip] start");
        // Without a directory there is nothing to list, zip or delete.
        if (TextUtils.isEmpty(uploadFilePath)) {
            LogUtils.d("trace", "ZipCore [zip] param error");
            return;
        }
        // Files that have expired are deleted during this call and do not appear in the returned
        // list.
        ArrayList<String> filesList = filterZipCandidates();
        LogUtils.d("trace", "ZipCore [zip] filesList = " + filesList.toString());

        ArrayList<ArrayList<String> > needZipList = filterDifferentTypes(filesList);

        for (ArrayList<String> arrayList : needZipList) {
            LogUtils.d("trace", "ZipCore [zip] arrayList = " + arrayList.toString());
            // isEffective can delete files and remove their names from arrayList. It must run
            // before the type is applied and the group is zipped, so those steps only see the
            // surviving names.
            if (!isEffective(arrayList)) {
                LogUtils.d("trace", "ZipCore [zip] filesArray is not effective");
                continue;
            }
            // Must run before createParamJson so that error_type and crash_time are merged into
            // curParamJson.
            applyErrorType(arrayList);
            JSONObject curParamJson = createParamJson();
            try {
                LogUtils.d("trace", "ZipCore [zip] mParamJson:" + extraParams.toString());
                // getString throws JSONException when error_type is missing. The catch below
                // swallows it and the group is still zipped.
                if ("ANDROID_NATIVE_ERROR".equals(extraParams.getString("error_type"))) {
                    // For a native error, the time field in crashhunter.di is rewritten from the
                    // dump's modification time. The format is "yyyy-MM-dd HH:mm:ss", then a space,
                    // then the current zone offset such as "+0800".
                    String di = CUtil.readFileFromDir(InitProxy.sUploadFilePath, "crashhunter.di");
                    File nativeCrashFile = new File(InitProxy.sUploadFilePath, "native_crash.dmp");
                    if (nativeCrashFile.exists() && !TextUtils.isEmpty(di)) {
                        LogUtils.d("trace", "ZipCore [zip] check jni crash :" + nativeCrashFile.lastModified());
                        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                            Locale.ENGLISH).format(new Date(nativeCrashFile.lastModified()));
                        String zoneOffset = new SimpleDateFormat("Z", Locale.ENGLISH).format(new Date());
                        JSONObject oldDi = new JSONObject(di);
                        time += " " + zoneOffset;
                        oldDi.put("time", time);
                        CUtil.writeFile(oldDi.toString(), InitProxy.sUploadFilePath, "crashhunter.di");
                        LogUtils.d("trace", "ZipCore [zip] update jni crash time:" + time);
                        // The dump is deleted once the time is written. Because the exists() check
                        // above needs the dump, a later run will not rewrite the time.
                        nativeCrashFile.delete();
                    }
                }
                else if ("ANDROID_ANR".equals(extraParams.getString("error_type"))) {
                    // An ANR group is deleted without being zipped unless the params hold signal
                    // "3". When curParamJson is null this check is skipped and the group is
                    // zipped. deleteFiles(false) keeps the .di file.
                    if (curParamJson != null && (!curParamJson.has("signal") || !"3".equals(
                        curParamJson.optString("signal")))) {
                        LogUtils.d("trace", "ZipCore [zip] delete arrayList :" + arrayList.toString());
                        deleteFiles(arrayList, false);
                        continue;
                    }
                }
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
            // The zip name is the current time in milliseconds plus ".zip". The .cfg file uses
            // that name with ".cfg" appended.
            String zipName = System.currentTimeMillis() + ".zip";
            // Writes the .cfg before zipping. It also removes "signal" from curParamJson, which is
            // why the ANR check above must come first.
            createUploadParamFile(zipName, curParamJson);
            int result = zipFiles(arrayList, zipName);
            LogUtils.d("trace", "ZipCore [zip] need to zip , fileList=" + arrayList.toString());
            LogUtils.d("trace", "ZipCore [zip] result = " + result);
            // A result of 4 means an exception happened while zipping. The partial zip and its
            // .cfg are removed and the source files are kept for a later run. Any other result, 3
            // or -1, continues to deleting the sources.
            if (result == 4) {
                new File(uploadFilePath, zipName).delete();
                new File(uploadFilePath, zipName + ".cfg").delete();
                continue;
            }
            // Removes the group's sources. .di and the other names that deleteFiles keeps stay on
            // disk.
            deleteFiles(arrayList, false);
        }
        // With isChecked, every candidate is removed, including .di files, lag directories and
        // files from groups that were skipped or never grouped.
        if (isChecked) {
            LogUtils.d("trace", "ZipCore [zip] mIsAppLaunch is true, delete all files");
            deleteFiles(filesList, true);
        }
    }

    /**
     * 筛选需要压缩的文件，过期的文件直接删除
     *
     * @return ArrayList<String> 需要压缩的文件名列表
     */
    private
    ArrayList<String> filterZipCandidates() {

        LogUtils.d("trace", "ZipCore [filter] start");
        // Filled from inside the filter callback. The array that list() returns is ignored.
        final ArrayList<String> fileList = new ArrayList<>();

        if (TextUtils.isEmpty(uploadFilePath)) {
            LogUtils.d("trace", "ZipCore [filter] mUploadFilePath error");
            return fileList;
        }
        File folder = new File(uploadFilePath);

        // The filter is used only for its side effects: it collects names into fileList and
        // deletes expired files.
        folder.list(new FilenameFilter() {
            @Override // java.io.FilenameFilter
            public
            boolean accept(File d, final String fileName) {
                LogUtils.d("trace", "ZipCore [filter] fileName = " + fileName);
                try {
                    File file = new File(d.getAbsolutePath() + "/" + fileName);
                    // Package outputs and work files are excluded, so .zip and .cfg files written
                    // earlier are never repacked.
                    if (fileName.endsWith(".zip") || fileName.endsWith(".param") || fileName.endsWith(
                        ".temp") || fileName.endsWith(".cfg")) {
                        LogUtils.d("trace", "ZipCore [filter] do not zip");
                        return false;
                    }
                    else {
                        LogUtils.d("trace", "ZipCore [filter] need to zip");
                        long lastModified = file.lastModified();
                        final long currentTimeMillis = System.currentTimeMillis();
                        // Integer division truncates the age to whole days, so a file 47 hours old
                        // counts as 1 day. A file is deleted only when its age is strictly greater
                        // than the expiry, so with an expiry of 3 a file aged 3 days and 23 hours
                        // is kept.
                        long day = (currentTimeMillis - lastModified) / 1000 / 60 / 60 / 24;
                        LogUtils.d("trace",
                            "ZipCore [filter] lastModified = " + lastModified + ", currentTimeMillis=" + currentTimeMillis + ", day=" + day + ", mExpire=" + ConfigCore
                                .getInstance().getExpireDays());
                        if (day > ConfigCore.getInstance().getExpireDays()) {
                            LogUtils.d("trace", "ZipCore [filter] file too old, file delete");
                            file.delete();
                            return false;
                        }
                        else {
                            fileList.add(fileName);
                            return true;
                        }
                    }
                }
                catch (Exception e) {
                    // A file that throws here is left out of the list but is not deleted.
                    LogUtils.d("trace", "ZipCore [filter] Exception =" + e.toString());
                    e.printStackTrace();
                }
                return false;
            }
        });
        LogUtils.d("trace", "ZipCore [filter] need to zip , fileList=" + fileList.toString());
        return fileList;
    }

    /**
     * 将数据分类，拆分成组，挑选出来合适的有效上传的文件
     *
     * @param fileList 原始的未进行合法性判断的上传列表
     */
    private
    ArrayList<ArrayList<String> > filterDifferentTypes(ArrayList<String> fileList) {
        LogUtils.d("trace", "ZipCore [filterDifferentTypes] start");
        // Each inner list becomes one zip. The order is java, native, ANR, lag, then NTMAIN_.
        ArrayList<ArrayList<String> > needZip = new ArrayList<>();

        if (fileList == null || fileList.size() < 0) {
            LogUtils.d("trace", "ZipCore [filterDifferentTypes] params error");
            return needZip;
        }

        //按类型分组：数据、java、native、anr、卡顿、NTMAIN_
        ArrayList<String> dataList = new ArrayList<>();
        ArrayList<String> javaList = new ArrayList<>();
        ArrayList<String> ndkList = new ArrayList<>();
        ArrayList<String> anrList = new ArrayList<>();
        ArrayList<String> aackList = new ArrayList<>();
        ArrayList<String> otherList = new ArrayList<>();

        LogUtils.d("trace", "ZipCore [filterDifferentTypes] mIsAppLaunch = " + appLaunch);
        for (String fileName : fileList) {
            LogUtils.d("trace", "ZipCore [filterDifferentTypes] fileName = " + fileName);
            // 数据类型
            if (!fileName.endsWith(".aci") && !fileName.endsWith(".dmp") && !fileName.endsWith(".wind")
                && !fileName.endsWith(".anr") && !fileName.endsWith(".lag") && !fileName.endsWith(
                ".map") && !fileName.startsWith("NTMAIN_")
                && !fileName.endsWith("__lag__") && !fileName.endsWith(".runtime")
                && !fileName.endsWith(".stack") && !fileName.endsWith(".message")) {
                LogUtils.d("trace", "ZipCore [filterDifferentTypes] add to baseList, fileName = " + fileName);
                dataList.add(fileName);
                continue;
            }

            //java类型
            if (fileName.endsWith(".aci")) {
                LogUtils.d("trace", "ZipCore [filterDifferentTypes] add to aciList, fileName = " + fileName);
                javaList.add(fileName);
                continue;
            }

            //native类型
            if (fileName.endsWith(".dmp") || fileName.endsWith(".wind") || fileName.endsWith(".runtime") || fileName
                .endsWith(".stack")) {
                LogUtils.d("trace", "ZipCore [filterDifferentTypes] add to dmpList, fileName = " + fileName);
                ndkList.add(fileName);
                continue;
            }

            //ANR类型
            if (fileName.endsWith(".anr") || fileName.endsWith(".message")) {
                LogUtils.d("trace", "ZipCore [filterDifferentTypes] add to anrList, fileName = " + fileName);
                anrList.add(fileName);
                continue;
            }

            //卡顿类型，只在app启动时处理
            if ((fileName.endsWith("__lag__") || fileName.endsWith(".map")) && appLaunch) {
                LogUtils.d("trace", "ZipCore [filterDifferentTypes] add to lagList, fileName = " + fileName);
                aackList.add(fileName);
                continue;
            }

            //剩下的NTMAIN_类型
            if (fileName.startsWith("NTMAIN_")) {
                LogUtils.d("trace", "ZipCore [filterDifferentTypes] add to mainOtherList, fileName = " + fileName);
                otherList.add(fileName);
            }
        }

        // 按类型组包，每组都带上数据文件
        if (javaList.size() != 0) {
            javaList.addAll(dataList);
            needZip.add(javaList);
        }

        if (ndkList.size() != 0) {
            ndkList.addAll(dataList);
            needZip.add(ndkList);
        }

        if (anrList.size() != 0) {
            anrList.addAll(dataList);
            needZip.add(anrList);
        }

        // A lag group needs at least two names, for example a __lag__ directory and a .map file. A
        // single lag name is left out.
        if (aackList.size() >= 2) {
            aackList.addAll(dataList);
            needZip.add(aackList);
        }

        if (otherList.size() != 0) {
            otherList.addAll(dataList);
            needZip.add(otherList);
        }

        LogUtils.d("trace", "ZipCore [filterDifferentTypes] result = " + needZip.toString());
        return needZip;
    }

    /**
     * 检查文件组是否有效：需要有.di文件和主文件，多余的.di文件和较旧的主文件会被删除
     *
     * @param fileList 原始的未进行合法性判断的上传列表
     */
    private
    boolean isEffective(ArrayList<String> fileList) {
        LogUtils.d("trace", "ZipCore [isEffective] start");
        // A valid group needs at least a .di file and a main file, so fewer than two names can
        // never pass.
        if (fileList == null || fileList.size() < 2 || TextUtils.isEmpty(uploadFilePath)) {
            return false;
        }

        boolean isCfgOk = false;
        boolean isDataOk = false;
        String lastMainFile = "";
        ArrayList<String> invalidFileList = new ArrayList<>();
        for (String fileName : fileList) {
            LogUtils.d("trace", "ZipCore [isEffective] fileName=" + fileName);
            // The first .di file is kept. Each later .di is deleted from disk and dropped from the
            // list.
            if (fileName.endsWith(".di")) {
                LogUtils.d("trace", "ZipCore [isEffective] have di file");
                if (!isCfgOk) {
                    isCfgOk = true;
                }
                else {
                    File diFile = new File(uploadFilePath, fileName);
                    if (diFile.exists()) {
                        diFile.delete();
                        invalidFileList.add(fileName);
                    }
                    continue;
                }
            }

            // Main files end in .aci, .anr, .dmp, .lag or __lag__, or start with NTMAIN_. Names
            // such as .stack, .wind, .runtime, .message and .map are passed through without
            // checks.
            if (fileName.endsWith(".aci") || fileName.endsWith(".anr") || fileName.endsWith(".dmp") || fileName
                .startsWith("NTMAIN_") || fileName.endsWith(".lag") || fileName.endsWith("__lag__")) {
                LogUtils.d("trace", "ZipCore [isEffective] have main file containMainFile=" + isDataOk);
                // When a second main file appears, only the newer one is kept. For example, if the
                // kept file has mtime 1000 and the current one has 2000, the kept file is deleted
                // and the current one replaces it. When the times are equal, the current file is
                // deleted. A missing file counts as time 0.
                if (isDataOk) {
                    //native_crash的.dmp文件单独处理
                    if (fileName.endsWith(".dmp") && (fileName.contains("native_crash") || lastMainFile.contains("native_crash"))) {
                        LogUtils.d("trace", "ZipCore [isEffective] native_crash.dump pass");
                        continue;
                    }
                    else if (!fileName.endsWith("__lag__")) {
                        File lastMainFiletModified = new File(uploadFilePath, lastMainFile);
                        long lastMainFiletModifiedTime = 0;
                        if (lastMainFiletModified.exists()) {
                            lastMainFiletModifiedTime = lastMainFiletModified.lastModified();
                        }

                        File curMainFiletModified = new File(uploadFilePath, fileName);
                        long curMainFiletModifiedTime = 0;
                        if (curMainFiletModified.exists()) {
                            curMainFiletModifiedTime = curMainFiletModified.lastModified();
                        }

                        LogUtils.d("trace",
                            "ZipCore [isEffective] curMainFiletModifiedTime=" + curMainFiletModifiedTime + ", lastMainFiletModifiedTime=" + lastMainFiletModifiedTime);
                        if (lastMainFiletModifiedTime >= curMainFiletModifiedTime) {
                            // 当前的文件不比之前的新，删除当前的
                            curMainFiletModified.delete();
                            invalidFileList.add(fileName);
                        }
                        else {
                            //之前的文件较旧，删除之前的
                            lastMainFiletModified.delete();
                            invalidFileList.add(lastMainFile);
                            lastMainFile = fileName;
                        }
                    }
                }
                else {
                    isDataOk = true;
                    lastMainFile = fileName;
                }
            }
        }
        if (invalidFileList.size() > 0) {
            // This changes the caller's list, so zipLogs zips and deletes only the names that
            // survived.
            fileList.removeAll(invalidFileList);
        }
        boolean effective = isCfgOk && isDataOk;
        LogUtils.d("trace", "ZipCore [isEffective] effective=" + effective);
        return effective;
    }

    private
    void applyErrorType(ArrayList<String> fileList) {
        LogUtils.d("trace", "ZipCore [setErrorType] start");
        if (fileList == null || fileList.size() <= 0 || TextUtils.isEmpty(uploadFilePath)) {
            LogUtils.d("trace", "ZipCore [setErrorType] param error");
            return;
        }

        LogUtils.d("trace", "ZipCore [setErrorType] fileList =" + fileList.toString());
        try {
            //区分异常类型
            for (String filename : fileList) {
                LogUtils.d("trace", "ZipCore [setErrorType] filename =" + filename);
                if (filename.endsWith(".aci")) {
                    extraParams.put("error_type", "ANDROID_JAVA_EXCEPTION");
                    File fTemp = new File(uploadFilePath + "/" + filename);
                    if (fTemp.exists()) {
                        // crash_time is the file's modification time in milliseconds, stored as a
                        // string.
                        extraParams.put("crash_time", fTemp.lastModified() + "");
                    }
                    return;
                }

                if (filename.endsWith(".dmp")) {
                    extraParams.put("error_type", "ANDROID_NATIVE_ERROR");
                    File fTemp = new File(uploadFilePath + "/" + filename);
                    if (fTemp.exists()) {
                        extraParams.put("crash_time", fTemp.lastModified() + "");
                    }
                    return;
                }

                if (filename.endsWith(".lag") || filename.endsWith("__lag__")) {
                    extraParams.put("error_type", "LAG");
                    File fTemp = new File(uploadFilePath + "/" + filename);
                    if (fTemp.exists()) {
                        extraParams.put("crash_time", fTemp.lastModified() + "");
                    }
                    return;
                }

                // A non-empty errorType is used whatever the suffix is. With no errorType and a
                // suffix that is not .other, .script or .u3d, error_type keeps whatever value
                // extraParams already held.
                if (filename.startsWith("NTMAIN_")) {
                    if (!TextUtils.isEmpty(errorType)) {
                        extraParams.put("error_type", errorType);
                    }
                    else if (filename.endsWith(".other") && TextUtils.isEmpty(errorType)) {
                        extraParams.put("error_type", "OTHER");
                    }
                    else if (filename.endsWith(".script") && TextUtils.isEmpty(errorType)) {
                        extraParams.put("error_type", "SCRIPT_ERROR");
                    }
                    else if (filename.endsWith(".u3d") && TextUtils.isEmpty(errorType)) {
                        extraParams.put("error_type", "U3D_ERROR");
                    }
                    File fTemp = new File(uploadFilePath + "/" + filename);
                    if (fTemp.exists()) {
                        extraParams.put("crash_time", fTemp.lastModified() + "");
                    }
                    return;
                }
                else if (filename.endsWith(".anr")) {
                    extraParams.put("error_type", "ANDROID_ANR");
                    // For an ANR, the time comes from crashhunter.di instead of the .anr file.
                    File fTemp = new File(uploadFilePath + "/crashhunter.di");
                    if (fTemp.exists()) {
                        extraParams.put("crash_time", fTemp.lastModified() + "");
                    }
                    return;
                }
            }
        }
        catch (Exception e) {
            LogUtils.d("trace", "ZipCore [setErrorType] Exception=" + e.toString());
            e.printStackTrace();
        }
    }

    private
    JSONObject createParamJson() {
        LogUtils.d("trace", "ZipCore [createCurParamJson] start");
        JSONObject curParamJson = null;
        ParamsInfo paramsInfo;
        // App launch and background runs start from different ParamsInfo objects held by the kit
        // singleton.
        if (appLaunch) {
            paramsInfo = NTCrashHunterKit.getInstance().getAppLaunchParamsInfo();
        }
        else {
            paramsInfo = NTCrashHunterKit.getInstance().getParamsInfo();
        }
        if (paramsInfo == null) {
            LogUtils.d("trace", "ZipCore [createCurParamJson] paramsInfo is null");
            return null;
        }

        try {
            // Builds a new JSONObject from the string form of the params. If parsing fails,
            // curParamJson stays null and null is returned below.
            curParamJson = new JSONObject(paramsInfo.getParams().toString());
        }
        catch (Exception e1) {
            e1.printStackTrace();
            LogUtils.d("trace", "ZipCore [createCurParamJson] Exception e1=" + e1.toString());
        }

        if (curParamJson == null || curParamJson.length() < 0) {
            LogUtils.d("trace", "ZipCore [createCurParamJson] paramsMap error");
            return curParamJson;
        }

        String resVersion = curParamJson.optString("res_version");
        String engineVersion = curParamJson.optString("engine_version");

        try {
            // client_v is the engine version followed by the resource version in brackets. For
            // example, engine "1.2" with res "34" gives "1.2(34)". When both keys are missing it
            // gives "()".
            String version = engineVersion + "(" + resVersion + ")";
            curParamJson.put("client_v", version);
            LogUtils.d("trace",
                "ZipCore [createCurParamJson] paramJson = " + curParamJson.toString() + ", engine_version=" + engineVersion + ", res_version=" + resVersion);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // extraParams entries overwrite base keys with the same name. Keys or values that are
        // empty are skipped, and values are turned into strings by optString.
        Iterator<String> keys = extraParams.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = extraParams.optString(key);
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            try {
                curParamJson.put(key, value);
            }
            catch (Exception e) {
                LogUtils.d("trace", "ZipCore [createCurParamJson] Exception =" + e.toString());
                e.printStackTrace();
            }
        }

        LogUtils.d("trace", "ZipCore [createCurParamJson] curParamJson=" + curParamJson);
        return curParamJson;
    }

    /**
     * 创建.cfg文件
     */
    private
    void createUploadParamFile(String zipName, JSONObject curParamJson) {

        // signal is used only by the ANR check in zipLogs and is not written to the .cfg file.
        if (curParamJson != null && curParamJson.has("signal")) {
            curParamJson.remove("signal");
        }

        // When the params are null or empty, no .cfg is written, but the zip is still created.
        if (curParamJson != null && curParamJson.length() > 0) {
            CUtil.writeFile(
                curParamJson.toString(),
                uploadFilePath,
                zipName + ".cfg");
        }

        LogUtils.d("trace", "ZipCore [createUploadParamFile] cfg file=" + zipName + ".cfg");

        LogUtils.d("trace", "ZipCore [createUploadParamFile] finish");
    }

    private
    int zipFiles(ArrayList<String> fileList, String zipName) {
        LogUtils.d("trace", "ZipCore [zip] start");
        // Returns -1 for fewer than two names. zipLogs treats -1 like success and deletes the
        // sources.
        if (fileList == null || fileList.size() < 2 || TextUtils.isEmpty(uploadFilePath)) {
            LogUtils.d("trace", "ZipCore [zip] param error");
            return -1;
        }
        int result = -1;
        final String zipDirPath = uploadFilePath;
        BufferedInputStream origin = null;

        // 创建 .zip 文件
        ZipOutputStream unionZipOut = null;
        try {
            LogUtils.d("trace", "ZipCore [zip] zipDirPath=" + zipDirPath);
            File zipFile = new File(zipDirPath, zipName);
            // FileOutputStream creates the zip file, or truncates it if it already exists.
            unionZipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            final int BUFFER = 1024;
            byte[] data = new byte[BUFFER];

            //循环加入需要压缩的文件
            for (int i = 0; i < fileList.size(); i++) {
                File addFile = new File(zipDirPath, fileList.get(i));
                if (addFile.exists()) {
                    if (addFile.isFile()) {
                        LogUtils.d("trace", "ZipCore [zip] file name:" + addFile.getAbsolutePath() + "  size:" + addFile.length());
                        FileInputStream fi = new FileInputStream(new File(zipDirPath, fileList.get(i)));
                        origin = new BufferedInputStream(fi, BUFFER);

                        // The entry name is the part after the last "/". The names passed in have
                        // no directory part, so the whole name is used.
                        ZipEntry entry = new ZipEntry(fileList.get(i)
                            .substring(fileList.get(i)
                                .lastIndexOf("/") + 1));
                        unionZipOut.putNextEntry(entry);
                        int count = 0;
                        // Copies in chunks of 1024 bytes. The entry is not closed here, and the
                        // next putNextEntry or close() finishes it.
                        while ((count = origin.read(data, 0, BUFFER)) != -1) {
                            unionZipOut.write(data, 0, count);
                        }
                        origin.close();

                    }
                    else {
                        LogUtils.d("trace", "ZipCore [zip] file name:" + addFile.getAbsolutePath() + " is a directory");
                        // A directory, such as a __lag__ folder, is added recursively. Its entries
                        // are prefixed with the directory name.
                        addToZip(addFile, unionZipOut, fileList.get(i)
                            .substring(fileList.get(i)
                                .lastIndexOf("/") + 1), true);

                    }
                }
                else {
                    // A missing file is skipped and does not change the result, so the zip can
                    // still count as successful.
                    LogUtils.d("trace", "ZipCore [zip] file name:" + fileList.get(i) + " is not exist");
                }
            }
            // 3 means the loop finished. zipLogs only checks for 4.
            result = 3;
        }
        catch (Exception e) {
            LogUtils.d("trace", "ZipCore [zip] Exception=" + e);
            // Any exception, including one from addToZip, gives 4, and zipLogs then removes the
            // partial zip and the .cfg.
            result = 4;
        }
        finally {
            try {
                if (origin != null) {
                    origin.close();
                }
                if (unionZipOut != null) {
                    // Closing the ZipOutputStream finishes the last entry and writes the zip's
                    // central directory.
                    unionZipOut.close();
                }

            }
            catch (IOException e) {
                LogUtils.d("trace", "ZipCore [zip] IOException=" + e);
                e.printStackTrace();
            }
        }
        LogUtils.d("trace", "ZipCore [zip] zipName =" + zipName + ", result = " + result);
        return result;
    }

    private static
    void addToZip(File folder, ZipOutputStream zipOut, String filePath, boolean ifZIPdir) throws Exception {

        // Recursion uses a new 2048-byte buffer at each level. Errors are not caught here and
        // reach zipFiles.
        byte[] data = new byte[2048];
        int read;

        if (folder.isFile()) {
            ZipEntry entry = new ZipEntry(filePath);
            zipOut.putNextEntry(entry);
            FileInputStream instream = new FileInputStream(folder);
            while ((read = instream.read(data)) != -1) {
                zipOut.write(data, 0, read);
            }
            zipOut.closeEntry();
            instream.close();
        }
        else {
            File[] children = folder.listFiles();
            if (children == null || children.length == 0) {
                // An empty directory is only kept as an entry ending in "/" when ifZIPdir is true.
                if (ifZIPdir) {
                    ZipEntry entry = new ZipEntry(filePath + "/");
                    zipOut.putNextEntry(entry);
                    zipOut.closeEntry();
                }
            }
            else {
                for (File child : children) {
                    // With ifZIPdir true, paths stay nested, for example "x__lag__/a/b.txt". With
                    // false, each file gets only its own name.
                    if (ifZIPdir) {
                        addToZip(child, zipOut, filePath + "/" + child.getName(), ifZIPdir);
                    }
                    else {
                        addToZip(child, zipOut, child.getName(), ifZIPdir);
                    }
                }
            }
        }
    }

    /**
     * 删除文件，如果是卡顿，就要删除文件夹，其他的删除文件
     */
    private
    void deleteFiles(ArrayList<String> fileList, boolean isAll) {
        LogUtils.d("trace", "ZipCore [deleteFile] start");
        if (fileList == null || fileList.size() < 0 || TextUtils.isEmpty(uploadFilePath)) {
            LogUtils.d("trace", "ZipCore [deleteFile] param error");
            return;
        }

        // Names are resolved against uploadFilePath. Names that no longer exist are skipped, which
        // covers files already removed by isEffective.
        for (String fileName : fileList) {
            File file = new File(uploadFilePath, fileName);
            if (file.exists()) {
                LogUtils.d("trace", "ZipCore [deleteFile] fileName=" + fileName);
                // isAll removes everything, including .di files.
                if (isAll) {
                    //删除卡顿的文件夹
                    if (fileName.endsWith("__lag__")) {
                        deleteDir(file.getAbsolutePath());
                    }
                    else {
                        file.delete();
                    }
                }
                else {
                    //保留.di、ntunisdk_so_uuids和.cfg文件
                    if (fileName.endsWith(".di") || fileName.equals("ntunisdk_so_uuids") || fileName.equals(
                        ".cfg")) {
                        continue;
                    }

                    // A __lag__ entry is a directory, so it is removed recursively.
                    if (fileName.endsWith("__lag__")) {
                        //删除卡顿的文件夹
                        deleteDir(file.getAbsolutePath());
                    }
                    else {
                        LogUtils.d("trace", "ZipCore [deleteFile] fileName111=" + fileName);
                        file.delete();
                    }
                }
            }
        }
    }

    public
    void deleteDir(String path) {
        LogUtils.d("trace", "ZipCore [deleteDir] start");
        if (TextUtils.isEmpty(path)) {
            LogUtils.d("trace", "ZipCore [deleteDir] param error");
            return;
        }
        File files = new File(path);
        // A plain file is deleted at once with no recursion.
        if (files.isFile()) {
            files.delete();
            return;
        }
        File[] list = files.listFiles();
        // listFiles returns null for a path that does not exist or cannot be listed. Only a delete
        // is tried then.
        if (list == null) {
            files.delete();
            return;
        }
        // Children are removed first, because File.delete does not remove a directory that is not
        // empty.
        for (int i = 0; i < list.length; i++) {
            deleteDir(list[i].getAbsolutePath());
        }
        files.delete();
    }

    public
    JSONObject getCfgFileContent(String filePath) {
        LogUtils.d("trace", "ZipCore [getCfgFileContent] start:" + filePath);
        // filePath is the zip path, so ".../x.zip" reads ".../x.zip.cfg", the name
        // createUploadParamFile writes. Returns null when the file is empty or is not valid JSON.
        String cfgStr = CUtil.readFile(filePath + ".cfg");
        if (!TextUtils.isEmpty(cfgStr)) {
            try {
                return new JSONObject(cfgStr);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
        LogUtils.d("trace", "ZipCore [getCfgFileContent] finish");
        return null;
    }

    /**
     * 获取需要上传的ZIP包文件列表
     *
     * @return ArrayList<String> 返回需要上传的 .zip 文件的列表
     */
    public
    ArrayList<String> getSuitableZipFileList() {
        LogUtils.d("trace", "ZipCore [getSuitableZipFileList] start");
        ArrayList<String> zipFileList = new ArrayList<String>();
        // There is no check for an empty path. listFiles returns null when the path is not a
        // directory, and the list is then empty.
        File folder = new File(uploadFilePath);
        File[] files = folder.listFiles();
        if (files != null) {
            // Sorted by modification time in descending order, so the newest zips come first.
            Arrays.sort(files, new Comparator<File>() {
                @Override // java.util.Comparator
                public
                int compare(File a, File b) {
                    // Only the sign of the difference is used. Casting the long difference to int
                    // could overflow and give the wrong order.
                    long cha = a.lastModified() - b.lastModified();
                    if (cha > 0) {
                        return -1;
                    }
                    else if (cha == 0) {
                        return 0;
                    }
                    else {
                        return 1;
                    }
                }

                @Override // java.util.Comparator
                public
                boolean equals(Object obj) {
                    return true;
                }
            });
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.getName().endsWith(".zip")) {
                    long lastModified = file.lastModified();
                    long currentTimeMillis = System.currentTimeMillis();
                    long day = (currentTimeMillis - lastModified) / 1000 / 60 / 60 / 24;
                    LogUtils.d("trace",
                        "ZipCore [getSuitableZipFileList] lastModified = " + lastModified + ", currentTimeMillis=" + currentTimeMillis + ", day=" + day + ", mExpire=" + ConfigCore
                            .getInstance().getExpireDays());
                    // Size in whole KB, truncated, so 1536 bytes counts as 1. A zip is deleted
                    // when its size is above the carrier limit or its age is past the expiry.
                    long carrierSize = file.length() / 1024;
                    long mCarrierLimit = ConfigCore.getInstance().getCarrierLimit();
                    LogUtils.d("trace",
                        "ZipCore [getSuitableZipFileList] length = " + carrierSize + ", mCarrierLimit=" + mCarrierLimit);

                    if (day > ConfigCore.getInstance().getExpireDays() || carrierSize > mCarrierLimit) {
                        LogUtils.d("trace", "ZipCore [getSuitableZipFileList] file too old, file delete");
                        file.delete();
                    }
                    else {
                        // The caller gets absolute paths, which can be passed straight to
                        // getCfgFileContent.
                        zipFileList.add(file.getAbsolutePath());
                    }
                }
            }
        }
        LogUtils.d("trace", "ZipCore [getSuitableZipFileList] zipFileList=" + zipFileList.toString());
        return zipFileList;
    }

    /**
     * Filter that appends the absolute path of each .zip name to zipFiles and accepts it. zipFiles
     * must be set to a list before the filter runs, because accept calls add on it.
     */
    static class ZipFileCollector implements
        FilenameFilter {
        ArrayList zipFiles;

        @Override // java.io.FilenameFilter
        public
        boolean accept(File d, String fileName) {
            LogUtils.d("trace", "ZipCore [getZipFileList] fileName = " + fileName);
            if (fileName.endsWith(".zip")) {
                zipFiles.add(
                    d.getAbsolutePath()
                        + "/"
                        + fileName);
                return true;
            }
            else {
                return false;
            }
        }
    }
}
