/*
 * Static helpers for phone and username input checks, number formatting, text width cutting,
 * temp-file paths and cleanup, and plain file or stream reading and writing.
 */
package com.netease.huatian.utils;

import android.text.TextUtils;

import com.netease.huatian.common.crypto.EnctryUtil;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTUtils {
	/**
	 * Checks only that the length is 11, not the characters.
	 */
	public static boolean isPhoneNumber(String number){
		if(TextUtils.isEmpty(number)){
			return false;
		}else{
			return number.length() == 11;	
		}
		
	}
	
	/**
	 * Accepts partial input while typing: empty, "1", or a "13", "15" or "18" prefix, up to 11
	 * characters.
	 */
	public static boolean isPhonePrefixValid(String number){
		int length = number.length();
		return length <= 11 && 
				(number.equals("")
						||number.equals("1")
						|| number.startsWith("13")
						|| number.startsWith("15")
						|| number.startsWith("18") );
	}
	
	public static boolean isShortNumeric(String code){
		if(TextUtils.isEmpty(code)){
			return false;
		}else{
			return code.length() <= 6 && TextUtils.isDigitsOnly(code);
		}
	}
	
	/**
	 * Groups digits by thousands, working from the right. Example: -1005 gives temp 1005, then
	 * "005", ",005", "1,005" and finally "-1,005".
	 */
	public static String formatNumber(long number) { 
        if (number == 0L) {
            return "0";
        }
        StringBuilder sb = new StringBuilder();
        long sign = number > 0 ? 1L : -1L;
        long temp = number * sign;
        
        while (temp >= 1000) {
            sb.insert(0, String.format("%03d", temp % 1000));
            temp = temp / 1000;
            sb.insert(0, ",");
        }
        sb.insert(0, temp);
        if (sign < 0) {
        	sb.insert(0, "-");
        }
        return sb.toString();
    }
	
	/**
	 * Example result shape: IMG_ followed by an 8-digit date and a 6-digit time, in the device's
	 * default time zone.
	 */
	public static String generateImageName(){
		long timestamp = System.currentTimeMillis();
		Date date = new Date(timestamp);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return simpleDateFormat.format(date);
	}
	
	/**
	 * Deletes every .mp4 file in the temp directory on a background thread; listFiles may return
	 * null when the directory is missing.
	 */
	public static void clearVideoCache(){
		ThreadHelp.execute(new Runnable() {
			
			@Override
			public void run() {
				File dir = new File(Constant.tempDirPath);
				File[] files = dir.listFiles(new FileFilter() {
					
					@Override
					public boolean accept(File file) {
						String fileName = file.getName();
						return fileName.endsWith(".mp4");
					}
				});
				for(int i = 0;files != null && i < files.length; i++){
					files[i].delete();
				}
			}
		});
	}
	
	public static String getAacPath(String path){
		return Constant.tempDirPath + path + ".aac";
	}
	
	public static String getCachePath() {
		return Constant.tempDirPath;
	}
	
	public static String newAacPath() {
		return Constant.tempDirPath +  System.currentTimeMillis() + ".aac";
	}
	public static String newImagePath() {
		return Constant.huatianDirPath +  generateImageName() + ".jpeg";
	}
	
	/** 
     * 根据总宽度对字符串进行截取 
     * @param str 需要处理的字符串 
     * @param width 总宽度 
     * @return the end index at which the width is exceeded, or -1 if the string fits or is null
     */  
    public static int getCutIndexByWidth(String str, int width) {  
        int strWidth = 0;  
        String temp = null;
        if (null == str) {  
            return -1;
        }  
        for (int i = 0; i < str.length(); i++) {  
            temp = str.substring(i, i + 1);  
            if (temp.matches("[\u0391-\uFFE5]")) {// 中文字符，长度为2  
                strWidth += 2;  
            } else {// 英文字符，长度为1  
                strWidth++;  
            }  
            int lineheight = 1;  
            if (strWidth % 2 > 0) {  
                lineheight = strWidth / 2 + 1;  
            } else {  
                lineheight = strWidth / 2;  
            }  
            if(lineheight > width){  
                return i + 1;  
            }else{  
                continue;  
            }  
            
        }  
        return -1;
        
    }  
    
	public static String encrypt(String content, String password) throws Exception {
		return EnctryUtil.encrypt(content,
				password);
	}
	
	/**
	 * Creates the temp directory when needed, then an empty .nomedia file inside it; IO errors are
	 * only logged.
	 */
	public static void createNoMediaFile(){
		File dir = new File(Constant.tempDirPath);
			if(!dir.exists()){
				dir.mkdirs();
		}
		try{
			File noMedia = new File(Constant.tempDirPath
					+ "/.nomedia");
			if(!noMedia.exists()){
				noMedia.createNewFile();
			}
		}catch(IOException e){
			L.error(e);
		}
	}
	/**
	 * The GBK byte length must be between 3 and 24 ('\030' is octal 24); then only letters,
	 * digits, underscore and the given CJK range are accepted. If GBK is unsupported, the length
	 * check is skipped.
	 */
	public static boolean isValidUsername(String username) {
		boolean isValid = false;
		try {
			int codel = username.getBytes("GBK").length;
			if (codel > '\030' || codel < 3) {
				isValid = false;
				return isValid;
			}
		} catch (UnsupportedEncodingException e1) {
			L.error(e1);
		}
		Pattern p = Pattern.compile("[a-zA-Z_0-9一-龥]*");
		Matcher m = p.matcher(username);
		isValid = m.matches();
		return isValid;
	}
	
	/**
	 * Returns the file's text trimmed; on an IO error it returns whatever was read so far, which
	 * may be empty.
	 */
	public static String readFile(String file) {
		StringBuilder sb = new StringBuilder();

		FileReader fileReader = null;
		try {
			char[] buf = new char[1024];
			int nums = 0;

			fileReader = new FileReader(file);

			nums = fileReader.read(buf);

			while (nums > -1) {
				if (nums == 1024) {
					sb.append(buf);
				} else {
					sb.append(buf, 0, nums);
				}
				nums = fileReader.read(buf);
			}
		} catch (IOException e) {
			L.error(e);
		} finally {
			if (null != fileReader) {
				try {
					fileReader.close();
				} catch (IOException e) {
					L.error(e);
				}
			}
		}

		return sb.toString().trim();
	}
	
	/**
	 * Decodes the stream as UTF-8 and closes it even when reading fails; the IOException is passed
	 * to the caller.
	 */
	public static String readStream(InputStream inputStream) throws IOException {
		StringWriter writer = new StringWriter();
		char[] buffer = new char[1024];
		try {
			Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
		}finally{
			inputStream.close();
		}
		
		return writer.toString();
	}
	
    /**
     * Overwrites the file with the string; errors are only logged.
     */
    public static void writeFile(String file, String inputString) {
        FileWriter writer = null;
        try{
            try {
            	writer = new FileWriter(file);
            	writer.write(inputString);
            } catch(IOException e){
            	L.error( e);
            }
        }finally{
            if(null != writer){
            	try {
            		writer.close();
            	} catch (IOException e) {
            		L.error( e);
            	}
            }
        }
    }
    
}
