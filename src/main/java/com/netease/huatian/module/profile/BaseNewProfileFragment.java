/*
 * Caches Serializable objects for each fragment subclass in app-private storage using Java
 * serialization. getFileName builds a path under the "fragment" file-stream directory from the
 * concrete class name plus a caller key, such as one of the *_SAVE_NAME constants, so subclasses
 * do not collide. saveFile writes an object there and restoreFile reads it back. Both log errors
 * instead of throwing, so a caller sees a failure only as a null result. Both need an attached
 * activity, because getFileName calls getActivity().
 */
package com.netease.huatian.module.profile;

import android.text.TextUtils;

import com.netease.huatian.base.fragment.BaseJsonLoaderFragment;
import com.netease.huatian.common.log.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class BaseNewProfileFragment extends BaseJsonLoaderFragment {

    protected static final String PHOTO_LIST_SAVE_NAME = "photo_list_save_name";

    protected static final String PAGE_INFO_SAVE_NAME = "page_info_save_name";

    protected static final String ALL_TAG_SAVE_NAME = "all_tag_save_name";

    /**
     * The key is appended with no separator. For example, subclass com.x.Foo with
     * "page_info_save_name" maps to <files>/fragment/com.x.Foopage_info_save_name.
     */
    public String getFileName(String name) {
        L.debug("cache", "getSavedFileName:" + this.getClass().getName());
        final String partVI = "fragment";
        File files = getActivity().getFileStreamPath(partVI);
        File newFile = new File(files, this.getClass().getName() + name);
        return newFile.getAbsolutePath();
    }

    protected void saveFile(String type, Serializable obj) {
        ObjectOutputStream out = null;
        try {
            File file = new File(getFileName(type));
            // Parent directories and the file are created only on the first save; later saves
            // overwrite it through FileOutputStream.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            out = new ObjectOutputStream(
                    new FileOutputStream(file));
            out.writeObject(obj);
        } catch (IOException ex) {
            L.logError(ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    L.logError(ex);
                }
            }
        }
    }

    @SuppressWarnings("resource")
    protected Object restoreFile(String type) {
        Object obj = null;
        if (TextUtils.isEmpty(getFileName(type))) {
            return obj;
        }
        ObjectInputStream in = null;
        FileInputStream fis = null;
        try {
            final File file = new File(getFileName(type));
            if (!file.exists()) {
                return null;
            }
            fis = new FileInputStream(file);
            in = new ObjectInputStream(fis);
            obj = in.readObject();
        } catch (Exception ex) {
            L.logError(ex);
        } finally {
            // Closing the ObjectInputStream also closes the wrapped FileInputStream. fis is closed
            // directly only when the ObjectInputStream constructor threw, for example on a short
            // header.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    L.logError(ex);
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    L.logError(ex);
                }
            }
        }
        return obj;
    }
}
