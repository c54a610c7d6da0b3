/*
 * Stores A/B-test experiments and SDK configuration as two files, "exp" and "conf", under
 * cacheDir, and keeps the parsed experiments in cachedResponse. loadCacheDir reads both files at
 * startup. saveExperiments and saveConfig write a file, apply it, and stamp the update time in
 * DAConfig. getVariable lazily loads "exp" when nothing is cached yet. Configuration is applied
 * straight onto the DAConfig singleton rather than kept in this object. Many methods synchronize
 * on the instance around cachedResponse and the files.
 */
package com.netease.mobidroid;

import android.text.TextUtils;

import com.netease.mobidroid.abtest.Experiment;
import com.netease.mobidroid.abtest.ExperimentResponse;
import com.netease.mobidroid.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiskBasedCache
{
    private final String cacheDir;

    /**
     * Null until experiments are loaded, saved or a default variable is set. clearCache resets it,
     * and isEmpty reports whether it is null.
     */
    private ExperimentResponse cachedResponse;

    public DiskBasedCache(String cacheDir)
    {
        this.cacheDir = cacheDir;
    }


    /**
     * Walks the keys of the "sdk" object and pushes each known one into DAConfig. "autoLog" and
     * unknown keys are ignored. Any exception, including a missing "sdk" object, is swallowed.
     * Keys applied before the failure stay applied and later keys are skipped.
     */
    private void applyConfigJson(String config)
    {

        try
        {
            JSONObject jsonObject = new JSONObject(config);
            JSONObject sdk = jsonObject.optJSONObject("sdk");
            Iterator<String> iterator = sdk.keys();
            DAConfig daConfig = DAConfig.getInstance();
            while (iterator.hasNext())
            {
                String key = iterator.next();
                switch (key)
                {
                    case "updateInterval": {
                        final double time = sdk.optDouble(key);
                        // Hours become milliseconds. For example, 1.5 gives 1.5 × 3,600,000 =
                        // 5,400,000.
                        daConfig.setUpdateInterval((long) (time * 60 * 60 * 1000));
                        break;
                    }
                    case "abTestInterval": {
                        final double time = sdk.optDouble(key);
                        daConfig.setABTestInterval((long) (time * 60 * 60 * 1000));
                        break;
                    }
                    case "enableABTest": {
                        final boolean isEnable = sdk.optBoolean(key);
                        daConfig.setABTestEnabled(isEnable);
                        break;
                    }
                    case "autoLog": {
                        break;
                    }
                    case "pageLog": {
                        daConfig.setPageLogEnabled(sdk.optBoolean(key));
                        break;
                    }
                    case "uploadInterval": {
                        // Truncated, not converted: 30.9 becomes 30. A non-numeric value gives
                        // NaN, which casts to 0 and so leaves the current interval unchanged.
                        long uploadInterval = (long) sdk.optDouble(key);
                        if (uploadInterval != 0)
                            daConfig.setUploadInterval(uploadInterval);
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Fills the existing cachedResponse in place, creating it only if null, and returns it. Both
     * setters run only after the experiments array and the "variables" object have both parsed. A
     * failure, such as a missing "variables" object, therefore leaves the previous response
     * untouched and returns it.
     */
    private ExperimentResponse parseExperiments(String json)
    {
        try
        {
            ExperimentResponse experimentResponse = null;
            JSONObject jsonObject = new JSONObject(json);
            JSONArray experiments = jsonObject.optJSONArray("experiments");
            int length = 0;
            if (experiments != null)
            {
                length = experiments.length();
            }
            // A missing "experiments" array gives a zero-length array, never null.
            Experiment[] parsedExperiments = new Experiment[length];
            for (int i = 0; i < length; i++)
            {
                JSONObject item = experiments.optJSONObject(i);
                Experiment experiment = new Experiment();
                experiment.setExperimentId(item.optString("experimentId"));
                experiment.setVersionId(item.optString("versionId"));
                JSONArray variables = item.optJSONArray("variables");
                int l = 0;
                if (variables != null)
                {
                    l = variables.length();
                }
                // A missing "variables" array on an item gives an empty name list, which
                // findExperimentByVariable treats as matching nothing.
                String[] variableNames = new String[l];
                for (int j = 0; j < l; j++)
                {
                    final String name = variables.optString(j);
                    variableNames[j] = name;
                }
                experiment.setVariables(variableNames);
                parsedExperiments[i] = experiment;
            }
            JSONObject variables = jsonObject.optJSONObject("variables");
            Iterator<String> keys = variables.keys();
            Map<String, Object> stringObjectMap = new HashMap<>();
            while (keys.hasNext())
            {
                String key = keys.next();
                Object value = variables.opt(key);
                stringObjectMap.put(key, value);
            }
            if (cachedResponse == null)
            {
                cachedResponse = new ExperimentResponse();
            }
            cachedResponse.setExperiments(parsedExperiments);
            cachedResponse.setVariables(stringObjectMap);
            experimentResponse = cachedResponse;
            return experimentResponse;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return cachedResponse;
    }

    /**
     * Overwrites the whole file with the string's bytes in the platform default charset. A null
     * string is a no-op. Exceptions reach the save methods, which then skip applying the data.
     */
    private synchronized void writeCacheFile(String fileName, String json) throws Exception
    {
        if (json == null) return;
        File file = getCacheFile(fileName);
        OutputStream outputStream = openOutputStream(file);
        BufferedOutputStream bos = new BufferedOutputStream(outputStream);
        try
        {
            bos.write(json.getBytes());
        }
        finally
        {
            bos.close();
        }
    }

    /**
     * Counts the bytes read so far against a fixed limit, so streamToBytes can reject a request
     * for more bytes than remain.
     */
    static class CountingInputStream extends FilterInputStream
    {
        private final long limit;
        private long count;

        CountingInputStream(InputStream in, long limit)
        {
            super(in);
            this.limit = limit;
        }

        long getRemaining()
        {
            return limit - count;
        }

        @Override
        public int read() throws IOException
        {
            int result = super.read();
            if (result != -1)
            {
                count++;
            }
            return result;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException
        {
            int result = super.read(buffer, offset, count);
            if (result != -1)
            {
                this.count += result;
            }
            return result;
        }
    }

    static byte[] streamToBytes(CountingInputStream in, long length) throws IOException
    {
        // Remaining is limit minus bytes already read. A fresh stream opened with the file length
        // has the full file length remaining.
        long maxLength = in.getRemaining();

        // Arrays can have no more than Integer.MAX_VALUE entries
        if (length < 0 || length > maxLength || (int) length != length)
        {
            throw new IOException("streamToBytes length=" + length + ", maxLength=" + maxLength);
        }

        // readFully throws EOFException if the stream ends before the array fills, for example
        // when the file shrinks after its length was taken.
        byte[] bytes = new byte[(int) length];
        DataInputStream dis = new DataInputStream(in);
        dis.readFully(bytes);
        return bytes;
    }

    /**
     * Returns "" when the file does not exist. Otherwise reads byte by byte through a buffer and
     * decodes with the default charset. If reading fails, the bytes read so far are still
     * returned.
     */
    private synchronized String readCacheFile(String fileName)
    {
        String content = "";
        File file = getCacheFile(fileName);
        if (!file.exists())
        {
            return content;
        }

        BufferedInputStream bis = null;
        ByteArrayOutputStream bos = null;
        try
        {
            bis = new BufferedInputStream(new FileInputStream(file));
            bos = new ByteArrayOutputStream();
            int result;
            while ((result = bis.read()) != -1)
            {
                bos.write(result);
            }
            content = bos.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Whatever was read before the failure is still returned
            if (bos != null) content = bos.toString();
        }
        finally
        {
            try
            {
                if (bis != null) bis.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                if (bos != null) bos.toString();
            }
            catch (Exception e)
            {
            }
        }
        return content;
    }

    /**
     * The mkdirs result is ignored here. loadCacheDir is where a creation failure gets logged.
     */
    public static void ensureDirectory(String folder)
    {
        File dir = new File(folder);
        if (!dir.exists())
        {
            dir.mkdirs();
        }
    }

    /**
     * Clears the cached experiments and deletes the experiment file.
     */
    public synchronized void clearCache()
    {
        // Only "exp" is deleted. The "conf" file and the settings already pushed to DAConfig stay.
        cachedResponse = null;
        File file = getCacheFile("exp");
        if (file.exists())
        {
            file.delete();
        }
    }

    public synchronized Experiment[] getExperiments()
    {
        if (cachedResponse != null)
        {
            return cachedResponse.getExperiments();
        }
        return null;
    }

    /**
     * Returns an input stream that reads the contents of the specified file.
     */
    InputStream openInputStream(File file) throws FileNotFoundException
    {
        return new FileInputStream(file);
    }

    /**
     * Returns an output stream that writes to the specified file.
     */
    OutputStream openOutputStream(File file) throws FileNotFoundException
    {
        return new FileOutputStream(file);
    }

    /**
     * Recreates the directory on every call, so writeCacheFile can open the file even if the
     * directory was removed.
     */
    public File getCacheFile(String key)
    {
        ensureDirectory(cacheDir);
        return new File(cacheDir, key);
    }

    /**
     * Linear search for the first experiment whose variable list contains the name; returns null
     * when none matches or none is loaded. The inner break leaves j below the list length only on
     * a match. For example, with A{x} and B{y,z}, searching "z" exhausts A with j=1, then breaks
     * in B at j=1 of 2 and returns B.
     */
    public synchronized Experiment findExperimentByVariable(String variable)
    {
        int i = 0, j;
        // Reads only the in-memory response. Unlike getVariable, it never loads "exp" from disk.
        Experiment experiments[] = getExperiments();
        int l = experiments == null ? 0 : experiments.length;
        for (; i < l; i++)
        {
            Experiment exp = experiments[i];
            String[] variables = exp.getVariables();
            int variablesLength = variables == null ? 0 : variables.length;
            for (j = 0; j < variablesLength; j++)
            {
                String var = variables[j];
                if (var.equals(variable))
                {
                    break;
                }
            }
            if (j < variablesLength)
            {
                break;
            }
        }
        if (i < l)
        {
            return experiments[i];
        }
        return null;
    }

    /**
     * On first use, loads "exp" from disk if nothing is cached. An empty or missing file leaves
     * cachedResponse null, so the result is null.
     */
    public synchronized Object getVariable(String name)
    {
        if (cachedResponse == null)
        {
            final String cacheFile = readCacheFile("exp");
            if (!TextUtils.isEmpty(cacheFile))
            {
                cachedResponse = parseExperiments(cacheFile);
            }
        }
        if (cachedResponse != null)
        {
            Map<String, Object> variables = cachedResponse.getVariables();
            if (variables != null)
            {
                return variables.get(name);
            }
        }
        return null;
    }

    /**
     * Not synchronized and never loads from disk. It returns the response's own map rather than a
     * snapshot.
     */
    public Map<String, Object> getVariables()
    {
        if (cachedResponse != null)
        {
            return cachedResponse.getVariables();
        }
        return null;
    }

    /**
     * Reads the contents of cacheDir to initialize the cache
     */
    public synchronized void loadCacheDir()
    {
        // A missing directory is created and the method returns, since there is nothing to read
        // yet.
        File dir = new File(cacheDir);
        if (!dir.exists())
        {
            boolean created = dir.mkdirs();
            if (!created)
            {
                LogUtil.error("DA.DiskBasedCache", "Unable to create cache dir " + dir.getAbsolutePath());
            }
            return;
        }
        File[] files = dir.listFiles();

        if (files == null)
        {
            return;
        }

        // Each file is read in full, using its length as the stream limit. A failure on one file
        // is ignored and the loop continues. Only files named "exp" and "conf" are acted on.
        for (File file : files)
        {
            try
            {
                long entrySize = file.length();
                DiskBasedCache.CountingInputStream cis = new DiskBasedCache.CountingInputStream(new BufferedInputStream(openInputStream(file)), entrySize);
                byte[] data;
                try
                {
                    data = streamToBytes(cis, entrySize);
                }
                finally
                {
                    cis.close();
                }
                String s = new String(data);
                if (!TextUtils.isEmpty(s))
                {
                    switch (file.getName())
                    {
                        case "exp":
                            cachedResponse = parseExperiments(s);
                            // Startup uses the file's modification time as the update time, while
                            // the save methods use the current time.
                            DAConfig.getInstance().setExperimentUpdateTime(file.lastModified());
                            break;
                        case "conf":
                            applyConfigJson(s);
                            DAConfig.getInstance().setConfigUpdateTime(file.lastModified());
                    }
                }
            }
            catch (Exception ignored)
            {
            }
        }
    }

    public boolean isDefaultValue(Object value)
    {
        // "$DEFAULT" is the marker that setDefaultVariable stores for a variable.
        return value != null && "$DEFAULT".equals(value);
    }

    public boolean isEmpty()
    {
        return cachedResponse == null;
    }

    /**
     * The order is write, apply, then timestamp. If the write throws, the config is neither
     * applied nor timestamped.
     */
    public synchronized void saveConfig(String config)
    {
        if (config == null) return;
        try
        {
            writeCacheFile("conf", config);
            applyConfigJson(config);
            DAConfig.getInstance().setConfigUpdateTime(System.currentTimeMillis());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same order as saveConfig: the file is written before reparsing. A failed write leaves
     * cachedResponse and the experiment timestamp unchanged.
     */
    public synchronized void saveExperiments(String expConfig)
    {
        if (expConfig == null) return;
        try
        {
            writeCacheFile("exp", expConfig);
            cachedResponse = parseExperiments(expConfig);
            DAConfig.getInstance().setExperimentUpdateTime(System.currentTimeMillis());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets the variable to the "$DEFAULT" marker, creating the response and its map if needed. It
     * then serializes the whole response with toJson and saves it, which rewrites "exp" and
     * reparses it into the same cachedResponse object.
     */
    public void setDefaultVariable(String var)
    {
        if (cachedResponse == null)
        {
            cachedResponse = new ExperimentResponse();
        }
        Map<String, Object> variables = cachedResponse.getVariables();
        if (variables == null)
        {
            variables = new HashMap<>();
            cachedResponse.setVariables(variables);
        }
        variables.put(var, "$DEFAULT");
        saveExperiments(cachedResponse.toJson());
    }
}
