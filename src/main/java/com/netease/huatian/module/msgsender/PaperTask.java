/*
 * Holds file-path helpers and background tasks that presend, buy and download paper packages. Each
 * task sets a boolean preference flag, keyed by session token, when its background work begins and
 * clears it in onPostExecute, and it reports to a PaperListener through HashMap payloads. DownTask
 * streams a zip over OkHttp to params[2] + params[3] + ".zip" and reports percent progress. It
 * then rejects any archive whose entries resolve outside params[2] + params[3] + "/" before
 * unzipping there. The path helpers build file names from string-array resources by adding "@2x"
 * and a suffix.
 */
package com.netease.huatian.module.msgsender;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.file.FileUtil;
import com.netease.huatian.common.utils.file.IOUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.module.conversation.MessageHelper;
import com.netease.huatian.service.http.HTHttpManager;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.utils.Utils;
import com.netease.mam.agent.android.instrumentation.OkHttp3Instrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PaperTask {

	/**
	 * Used as the log tag for DownTask's download size message.
	 */
	private static final String tag = PaperTask.class.getName();

	/**
	 * Ensures the directory exists and returns filePath + fileName joined as plain strings, so
	 * filePath needs a trailing separator: "a/b/" and "p1.zip" give "a/b/p1.zip".
	 */
	public static File getPaperFile(String filePath, String fileName) {
		ensureDir(filePath);
		File zippedFile = null;
		try {
			zippedFile = new File(filePath + fileName);
		} catch (Exception e) {
			L.error(e);
		}
		return zippedFile;
	}

	/**
	 * Returns null when the path is not an existing directory or cannot be listed. Otherwise it
	 * returns the paths of entries whose names contain suffix anywhere, so ".png" also matches
	 * "x.png.bak"; the list is empty when nothing matches.
	 */
	public static List<String> listPapers(String filepath,String suffix) {
		L.debug(PaperTask.class, "getPaperList filepath=" + filepath);
		List<String> list = new ArrayList<String>();
		File topFile = new File(filepath);
		if (!(topFile.exists() && topFile.isDirectory())) {
			return null;
		}
		File[] firstFiles = topFile.listFiles();
		if (firstFiles == null) {
			return null;
		}
		int i = 0;
		String name;
		while ( i< firstFiles.length) {
			if (firstFiles[i].getName().contains(suffix)) {
				name = firstFiles[i].getName();
				L.debug(PaperTask.class, "getPaperList i=" + i + " name =" + name);
				list.add(firstFiles[i].getPath());
			}
			i++;
		}

		return list;
	}
	
	/**
	 * Under AsyncTask, the start and progress callbacks are called from doInBackground on the
	 * worker thread, while the finish callbacks run in onPostExecute on the main thread.
	 */
	public static interface PaperListener {
		public void onDownloadStart(HashMap<String, Object> values);
		public void onDownloadFinish(HashMap<String, Object> values);
		public void onDownloadProgress(HashMap<String, Object> values);
		public void onBuyStart(HashMap<String, Object> values);
		public void onBuyFinish(HashMap<String, Object> values);
        public void onPresendStart(HashMap<String, Object> values);
        public void onPresendFinish(HashMap<String, Object> values);
	}

	public static interface PaperClickListener {
		public void onPaperClick(View v);
	}

	/**
	 * Expects params[0] as the paper id and params[1] as the product id; tab is echoed into the
	 * result for the listener.
	 */
	public static class PresendTask extends AsyncTask<String, Void, HashMap<String, Object>>{
		
		private Context context;
        private PaperListener listener;
		private int tab;
        private String paperId;
        private String productId;


        public PresendTask(Context context, PaperListener listener, int tab) {
			super();
			this.context = context;
			this.listener = listener;
			this.tab = tab;
        }
		@Override
        protected HashMap<String, Object> doInBackground(String... params) {
            paperId = params[0];
            productId = params[1];
            // The ids are kept in fields so onPostExecute can rebuild this same key and clear the
            // flag.
            PrefHelper.putBoolean3(Utils.getSessionToken(context) + paperId + "presending"+productId, true);
			if(listener!=null){
				HashMap<String, Object> values = new HashMap<String, Object>();
				values.put("paperId", paperId);
				listener.onPresendStart(values);
			}
            HashMap<String, Object> result = MessageHelper.presendPaper(context, paperId, productId);
			return result;
		}


        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            // The flag is cleared before the null check, so it is reset even when no result came
            // back; a null result skips the listener.
            PrefHelper.putBoolean3(Utils.getSessionToken(context) + paperId + "presending"+productId, false);
            if(result==null){
                return;
            }
			result.put("tab", tab);
            if(listener!=null){
                listener.onPresendFinish(result);
            }
        }
    }

	/**
	 * Expects params[0] as the paper id; the flag key is session token + "buying" + paperId.
	 */
	public static class BuyTask extends AsyncTask<String, Void, HashMap<String, Object>>{
		
		private Context context;
        private PaperListener listener;
		private int tab;
		private String paperId;

		public BuyTask(Context context,  PaperListener listener,
				int tab) {
			super();
			this.context = context;
			this.listener = listener;
			this.tab = tab;
        }

        @Override
        protected HashMap<String, Object> doInBackground(String... params) {
			L.info(this, "BuyTask productid ="+params[0]);
			paperId = params[0];
			PrefHelper.putBoolean3(Utils.getSessionToken(context) + "buying"+paperId, true);
            if(listener!=null){
                HashMap<String, Object> values = new HashMap<String, Object>();
                values.put("paperId", paperId);
                listener.onBuyStart(values);
            }
			HashMap<String, Object> result = MessageHelper.buyPaper(context,params[0]);
            return result;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
			PrefHelper.putBoolean3(Utils.getSessionToken(context) + "buying"+paperId, false);
			// Unlike PresendTask, a null result becomes an empty map, so onBuyFinish is always
			// called and carries at least "tab".
			if (result == null) {
				result = new HashMap<String, Object>();
			}
			result.put("tab", tab);
            if(listener!=null){
                listener.onBuyFinish(result);
            }
        }
    }
	
	/**
	 * Expects params[0] as the base URL, params[1] as the product id, params[2] as the target
	 * directory with a trailing separator, and params[3] as the file base name.
	 */
	public static class DownTask extends AsyncTask<String, Void, HashMap<String, Object>> {

		private Context context;
        private PaperListener listener;

        public DownTask(Context context,  PaperListener listener) {
			this.context = context;
			this.listener = listener;
        }

        @Override
        protected HashMap<String, Object> doInBackground(String... params) {
			String pid = params[1];
			PrefHelper.putBoolean3(Utils.getSessionToken(context) + "downing" + pid, true);
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put("loading", true);
			values.put("productId", params[1]);

            if(listener != null){
				HashMap<String, Object> sValues = new HashMap<String, Object>();
				// The start payload's "paperId" key carries the product id, matching the key used
				// in the progress and finish payloads.
				sValues.put("paperId", params[1]);
				listener.onDownloadStart(sValues);
            }

            HashMap<String, Object> result = new HashMap<String, Object>();
            String uid = Utils.getUserId(context);
			// The query is added with "?", so params[0] must not already contain a query string.
			String url = params[0] + "?access_token=" + uid + "&productId=" + params[1];
			// the full url carries the access token, so only the base address is logged
			L.info(this, "DownTask url ="+params[0]);
			InputStream stream = null;
			FileOutputStream fos = null;
            int ZIP_BUFFER_SIZE = 2048;

            try {
				Request.Builder builder = new Request.Builder();
				builder.url(url);
				// Non-https requests get two extra headers: a protocol marker and a signature
				// computed from the full URL and the user's token secret.
				if(!url.startsWith("https")){
					builder.addHeader("protocol", "http");
					builder.addHeader("signature", HTUtils.encrypt(url, Utils.getTokenSecret(context)));
				}
				OkHttpClient okHttpClient = HTHttpManager.getCommonClient();

				Response response = null;
				final Request request = builder.build();
				final Call call = !(okHttpClient instanceof OkHttpClient) ? okHttpClient.newCall(request)
						: OkHttp3Instrumentation.newCall(okHttpClient, request);
				response = call.execute();

				ResponseBody httpBody = response.body();
                // With no body, the result is returned without "status", which callers read as
                // failure.
                if (httpBody == null) {
                    return result;
                }
				L.info(tag, "download file size " + httpBody.contentLength() + ",statue = " + response.code());
                int size = 0;
				stream = httpBody.byteStream();
				// The HTTP code is stored as "status". It is removed again if unpacking fails or
				// anything throws, so its presence marks success.
				result.put("status", response.code());
				result.put("productId", params[1]);
				File zippedFile = getPaperFile(params[2], params[3] + ".zip");
				fos = new FileOutputStream(zippedFile, false);
                byte[] buff = new byte[ZIP_BUFFER_SIZE];
				// contentLength is -1 when unknown, which leaves progress at 0. With a known
				// length, 4096 of 8192 bytes reads 50.
				long totalLength = httpBody.contentLength();
                int progress = 0;
                int read = 0;

                // The same result map is handed to onDownloadProgress on every chunk and keeps
                // changing after each call.
                while ((read = stream.read(buff, 0, ZIP_BUFFER_SIZE)) > 0) {
					L.info(this, "down size " + read);
                    fos.write(buff, 0, read);
                    progress += read;
					if (totalLength > 0) {
						size = (int) (progress * 100 / totalLength);
					}
					result.put("progress", size);
					result.put("paperId", params[1]);
                    if(listener!=null){
                    	listener.onDownloadProgress(result);
                    }
                }
				L.info(this, "zip path =" + zippedFile.getPath());
				// Both streams are closed before the zip is opened so its contents are fully on
				// disk; the finally block closes them again quietly.
				stream.close();
				fos.close();
				// Throws IOException if any entry would land outside the target folder, which
				// sends control to the catch and drops "status".
				checkZipEntries(zippedFile, params[2] + params[3] + "/");
				// A failed unpack, like a rejected archive (caught below), leaves no status in the result.
				if (!FileUtil.unzip(zippedFile.getPath(), params[2] + params[3] + "/")) {
					result.remove("status");
				}
			} catch (Exception e) {
				L.error(e);
				result.remove("status");
			} finally {
				IOUtils.closeQuietly(fos);
				IOUtils.closeQuietly(stream);
			}
			// Put again here because an exception before the first put, such as a failed
			// connection, would otherwise leave the result without "productId".
			result.put("productId", params[1]);
			return result;
        }

		@Override
		protected void onPreExecute() {
		}

        @Override
		protected void onPostExecute(HashMap<String, Object> result) {
			// Copies productId into "paperId" so the finish payload uses the same key as the start
			// and progress payloads.
			String productId = HashMapUtils.getString(result, "productId");
			PrefHelper.putBoolean3(Utils.getSessionToken(context) + "downing" + productId, false);
			result.put("paperId", productId);
            if(listener!=null){
                listener.onDownloadFinish(result);
            }
        }
    }
	
	public static List<String> getPaperPaths(String filepath,String suffix,int paperItemNames,Context context){
		List<String> list = new ArrayList<String>();
		File topFile = new File(filepath);
		if (topFile.exists() && topFile.isDirectory()) {
			File[] firstFiles = topFile.listFiles();
			if (firstFiles == null) {
				return null;
			}
			String name;
			String[] names=context.getResources().getStringArray(paperItemNames);
			for(int i=0;i<names.length;i++){
				name=names[i]+"@2x"+suffix;
				list.add(filepath+name);
			}
		}
		return list;
		
	}
	
	
    public static String getPreviewPath(String filepath,String suffix,String name,Context context){
        File topFile = new File(filepath);
        if (!(topFile.exists() && topFile.isDirectory())) {
            return null;
        }
        File[] firstFiles = topFile.listFiles();
        if (firstFiles == null) {
            return null;
        }
        String path;
        path=filepath+name+"@2x"+suffix;
        return path;
    }
	
	
	/**
	 * Resolves each entry against destDir canonically and accepts only the base itself or paths
	 * under base + separator. The separator check blocks sibling prefixes: with base /d/p1, entry
	 * "../p1x/a" resolves to /d/p1x/a and is rejected.
	 */
	private static void checkZipEntries(File zip, String destDir) throws IOException {
		String base = new File(destDir).getCanonicalPath();
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				String path = new File(destDir, name).getCanonicalPath();
				if (!path.equals(base) && !path.startsWith(base + File.separator)) {
					throw new IOException("zip entry outside target folder: " + name);
				}
			}
		} finally {
			zipFile.close();
		}
	}

	/**
	 * 判断file directory是否存在
	 * 不存在,就创建它。
	 * @param filepath
	 */
	public static void ensureDir(String filepath){
		// mkdir creates only the last level; if the parent is missing, nothing is created and no
		// error is logged, because mkdir returns false without throwing.
		try {
			File dir = new File(filepath);
			if (!dir.exists()) {
	            dir.mkdir();
	        }  
		} catch (Exception e) {
			L.error(e);
		}
	}
	
	/**
	 * A missing or unreadable directory makes listPapers return null, which gives false here, as
	 * an empty match list does.
	 */
	public static boolean hasPapers(String filepath,String suffix){
		List<String> list = listPapers(filepath,suffix);
		if(list!=null && list.size()>0){
			return true;
		}
		return false;
	}
}
