/*
 * Stores animation packages on disk. A ZIP is written as animation_drawable_zip/<key>, unpacked
 * into animation_drawable/<key>/, and stamped with checkFile.txt holding an MD5 of the unpacked
 * file names. Every read goes through listValidFiles, which recomputes that hash and deletes the
 * folder when the stamp is missing or differs, so an incomplete folder is discarded and fetched
 * again. saveAndVerify must run to completion before any frames count as present. getFilePaths
 * returns frame paths in listing order, while loadAnimationDrawable sorts them numerically and
 * decodes them into an AnimationDrawable.
 */
package com.netease.huatian.module.animationDrawable;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.netease.huatian.common.crypto.MD5Utils;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.file.FileUtil;
import com.netease.huatian.common.utils.file.IOUtils;
import com.netease.huatian.service.imageloader.ImageLoaderApi;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Comparator;

import okhttp3.ResponseBody;

/**
 * 文件存取
 */

class AnimationDrawableStorageModule {

    // zip文件存储路径
    private static final String zipDir;
    // 帧文件存储路径
    private static final String drawableDir;

    private static final String TAG = "AnimationDrawableCacheModule";

    static {
        final String huatianDir = Constant.huatianDirPath;
        zipDir = huatianDir + "animation_drawable_zip/";
        drawableDir = huatianDir + "animation_drawable/";
    }

    private static volatile AnimationDrawableStorageModule instance = null;

    private AnimationDrawableStorageModule() {
        // The non-short-circuit & makes both directories get attempted even if the first fails;
        // the result is only logged.
        boolean result = createDirs(zipDir) & createDirs(drawableDir);
        L.info(TAG, "createDirResult : " + result);
    }

    static AnimationDrawableStorageModule getInstance() {
        if (instance == null) {
            synchronized (AnimationDrawableStorageModule.class) {
                if (instance == null) {
                    instance = new AnimationDrawableStorageModule();
                }
            }
        }
        return instance;
    }

    private boolean createDirs(String path) {
        File file = new File(path);
        if (!file.exists()) {
            L.info(TAG, "try to mkdirs : " + path);
            return file.mkdirs();
        }
        return true;
    }

    /**
     * 保存ZIP包
     */
    private boolean saveBody(String key, ResponseBody body) {
        InputStream is = null;
        FileOutputStream os = null;
        boolean result = false;
        try {
            File f = getFile(zipDir, key);
            is = body.byteStream();
            // Passing false for append truncates any earlier ZIP with the same key. Copying in
            // 2048-byte chunks stops when read reports no more bytes.
            os = new FileOutputStream(f, false);
            byte data[] = new byte[2048];
            int count;
            while ((count = is.read(data, 0, 2048)) > 0) {
                os.write(data, 0, count);
            }
            // Reached only when the whole stream was copied without an IOException. The streams
            // are closed in finally either way.
            result = true;
        } catch (IOException e) {
            L.logException(e);
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
        }
        return result;
    }

    /**
     * 创建文件夹
     */
    private void makeDir(String path) {
        try {
            File dirFile = new File(path);
            if (!dirFile.exists()) {
                // mkdir creates only the last level, unlike createDirs; the parent is expected to
                // exist from the constructor.
                dirFile.mkdir();
            }
        } catch (Exception e) {
            L.logException(e);
        }
    }

    /**
     * 确保目录存在并返回其中的文件
     */
    private File getFile(String path, String fileName) {
        makeDir(path);
        File f = null;
        try {
            f = new File(path + fileName);
        } catch (Exception e) {
            L.logException(e);
        }
        return f;
    }

    /**
     * 保存ZIP包并解压到同名的文件夹中,
     * 然后写入校验文件
     */
    boolean saveAndVerify(String key, ResponseBody entity) {
        if (TextUtils.isEmpty(key) || entity == null) {
            L.error(TAG, "key or entity is empty!");
            return false;
        }
        // Save, unzip, hash and stamp run in order, and any failure returns false. That leaves the
        // folder without a valid stamp, so listValidFiles later deletes it.
        boolean saveZipResult = saveBody(key, entity);
        if (!saveZipResult) {
            return false;
        }
        boolean unzipResult = FileUtil.unzip(zipDir + key, drawableDir + key + File.separator);
        if (!unzipResult) {
            return false;
        }
        File drawableDir = new File(AnimationDrawableStorageModule.drawableDir + key);
        // The hash is taken after unzipping, over the names then present, so the stamp matches
        // exactly what the unzip produced.
        String checkFileMd5 = computeDirMd5(drawableDir.getAbsolutePath(), drawableDir.list());
        // writeCheckFile leaves an existing checkFile.txt untouched and reports true.
        return writeCheckFile(AnimationDrawableStorageModule.drawableDir + key + File.separator + "checkFile.txt", checkFileMd5);
    }

    /**
     * 返回所有帧的完整路径
     */
    String[] getFilePaths(String key) {
        String[] filesName = listValidFiles(key);
        if (filesName == null || filesName.length <= 0) {
            return new String[0];
        }
        // listValidFiles shifts checkFile.txt out of the array and leaves a duplicate in the last
        // slot, so one element is dropped here. Example: [1.png, checkFile.txt, 2.png] becomes
        // [1.png, 2.png, 2.png], and this copy yields two paths. Order is whatever File.list
        // returned, not frame order.
        String[] filePaths = new String[filesName.length - 1];
        for (int i = 0; i < filePaths.length; i++) {
            filePaths[i] = drawableDir + key + File.separator + filesName[i];
        }
        return filePaths;
    }

    /**
     * 检查
     * 返回所有帧的名字(完整性检查)
     */
    @Nullable
    String[] listValidFiles(String key) {
        File targetDir = new File(drawableDir + key);
        if (!targetDir.exists()) {
            L.info(TAG, "dir is not exists : " + targetDir);
            return null;
        }
        if (!targetDir.isDirectory()) {
            L.error(TAG, "dir is not directory ? just delete and return null : " + targetDir);
            deleteFile(targetDir);
            return null;
        }
        String[] filesName = targetDir.list();
        // readCheckFile yields an empty string when the file is absent or unreadable, and null
        // when the file is empty. The next test treats both as a broken package.
        String savedMd5 = readCheckFile(targetDir + File.separator + "checkFile.txt");
        if (filesName == null || TextUtils.isEmpty(savedMd5)) {
            L.error(TAG, "dir is empty or check file is gone! : " + targetDir);
            deleteFile(targetDir);
            return null;
        }
        // Only the names are hashed, concatenated in listing order; file contents are not checked.
        String curMd5 = computeDirMd5(targetDir.getAbsolutePath(), filesName);
        if (!TextUtils.equals(savedMd5, curMd5)) {
            L.error(TAG, "check file md5 is not equal to all files md5! do clear! : " + targetDir);
            deleteFile(targetDir);
            return null;
        }
        // checkFile.txt is present here, since a missing stamp has already returned. The search
        // finds its index, and the loop below shifts later names left over it.
        int index;
        for (index = 0; index < filesName.length; index++) {
            if (filesName[index].equals("checkFile.txt")) {
                break;
            }
        }
        for (int i = index; i < filesName.length - 1; i++) {
            filesName[i] = filesName[i + 1];
        }
        return filesName;
    }

    /**
     * 按顺序加载帧
     */
    AnimationDrawable loadAnimationDrawable(String key) {
        if (TextUtils.isEmpty(key)) {
            L.error(TAG, "key is empty!");
            return null;
        }
        String[] filesName = listValidFiles(key);
        if (filesName == null) {
            return null;
        }
        // The last slot holds the duplicate left by the shift in listValidFiles, so dropping it
        // leaves only frame names.
        filesName = Arrays.copyOf(filesName, filesName.length - 1);//remove file checkFile.txt

        // Orders by the integer before the first dot, so 2.png comes before 10.png, which plain
        // string order would not do. A name without a numeric prefix logs the parse failure and
        // compares as equal.
        Arrays.sort(filesName, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                try {
                    int idx1 = Integer.parseInt(o1.split("\\.")[0]);
                    int idx2 = Integer.parseInt(o2.split("\\.")[0]);
                    return Integer.valueOf(idx1).compareTo(idx2);
                } catch (NumberFormatException e) {
                    L.logException(e);
                }
                return 0;
            }
        });
        AnimationDrawable animationDrawable = new AnimationDrawable();
        for (String fileName : filesName) {
            // Decoding happens on the caller's thread; when called from showDrawable that is the
            // IO scheduler. Each frame is scaled to the screen density and shown for 125 ms, which
            // is 8 frames per second.
            Bitmap bitmap = ImageLoaderApi.Default.fromUrl(drawableDir + key + File.separator + fileName).fetchBitmap();
            BitmapDrawable drawable = new BitmapDrawable(AppUtil.getApplication().getResources(), bitmap);
            drawable.setTargetDensity(AppUtil.getApplication().getResources().getDisplayMetrics());
            animationDrawable.addFrame(drawable, 125);
        }
        return animationDrawable;
    }

    /**
     * 计算多个文件名拼接后的MD5值
     */
    private String computeDirMd5(String targetAbsoluteDir, String[] filesName) {
        // An empty return is still written by saveAndVerify. readCheckFile then yields an empty
        // value, and listValidFiles rejects the folder.
        if (TextUtils.isEmpty(targetAbsoluteDir) || filesName == null || filesName.length == 0) {
            L.error(TAG, "dir or file list is empty!");
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String name : filesName) {
            // This uses contains, not equals, so any name with checkFile.txt inside it is also
            // left out of the hash.
            if (name.contains("checkFile.txt")) {
                continue;
            }
            File file = new File(targetAbsoluteDir + File.separator + name);
            if (file.exists()) {
                sb.append(name);
            }
        }
        return MD5Utils.md5(sb.toString());
    }

    /**
     * 读取文本内容
     */
    private String readCheckFile(String filePath) {
        File file = new File(filePath);
        BufferedReader reader = null;
        FileInputStream fileInputStream_in = null;
        InputStreamReader inputStreamReader_r = null;
        String result = "";
        if (file.exists()) {
            try {
                fileInputStream_in = new FileInputStream(file);
                inputStreamReader_r = new InputStreamReader(fileInputStream_in);
                reader = new BufferedReader(inputStreamReader_r);
                // Only the first line is read, and an empty file gives null.
                result = reader.readLine();
                fileInputStream_in.close();
                inputStreamReader_r.close();
                reader.close();
            } catch (IOException e) {
                L.logException(e);
                L.error(TAG, "read checkFile fail : " + filePath);
            }
        }
        return result;
    }

    /**
     * 写文本内容文件,文件已存在时不写入
     */
    private boolean writeCheckFile(String filePath, String fileInfo) {
        File file = new File(filePath);
        BufferedWriter bufferedWriter = null;
        FileOutputStream fileOutputStream = null;
        OutputStreamWriter outputStreamWriter = null;
        // An existing stamp is kept and counted as success.
        if (!file.exists()) {
            file.delete();
            try {
                fileOutputStream = new FileOutputStream(file);
                outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                bufferedWriter = new BufferedWriter(outputStreamWriter);

                bufferedWriter.write(fileInfo);
                bufferedWriter.flush();

                fileOutputStream.close();
                outputStreamWriter.close();
                bufferedWriter.close();

            } catch (IOException e) {
                L.logException(e);
                L.error(TAG, "write checkFile fail : " + filePath);
                return false;
            }
        }
        return true;
    }

    /**
     * 文件不存在或删除成功时返回true
     */
    private boolean deleteFile(File file) {
        // Children are removed first because File.delete fails on a non-empty directory.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return !file.exists() || file.delete();
    }


}
