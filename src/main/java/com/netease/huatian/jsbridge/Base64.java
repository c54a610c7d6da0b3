/*
 * Decodes standard Base64 text into bytes. decode collects decodeTo's output in memory, and any
 * unknown character surfaces as a RuntimeException.
 */
package com.netease.huatian.jsbridge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64 {
	 static {
	  ("ABCDEFGHIJKLMNOPQRSTUVWXYZ"+
	                        "abcdefghijklmnopqrstuvwxyz"+
	                        "0123456789+/").toCharArray();
	 }

	 /**
	  * Maps a character to its 6-bit value, e.g. 'c' to 28 and '5' to 57; '=' counts as 0, so
	  * padding adds no bits.
	  */
	 private static int decodeChar(char ch) {
	  if (ch >= 'A' && ch <= 'Z') {
	   return ch - 'A';
	  } else if (ch >= 'a' && ch <= 'z') {
	   return ch - 'a' + 26;
	  } else if (ch >= '0' && ch <= '9') {
	   return ch - '0' + 26 + 26;
	  } else if (ch == '+') {
	   return 62;
	  } else if (ch == '/') {
	   return 63;
	  } else if (ch == '=') {
	   return 0;
	  }
	  throw new RuntimeException("unexpected code: " + ch);
	 }

	 /**
	  * Whitespace is skipped only before each 4-character group. Values 1, 2, 3, 4 give tri =
	  * 270532 and bytes 4, 32, 196, while '=' in the third or fourth slot stops after one or two
	  * bytes.
	  */
	 private static void decodeTo(String s, OutputStream out)
	   throws IOException {
	  int i = 0, len = s.length();

	  while (true) {
	   while (i < len && s.charAt(i) <= ' ') {
	    i++;
	   }
	   if (i == len) {
	    break;
	   }
	   int tri = (decodeChar(s.charAt(i)) << 18)
	    + (decodeChar(s.charAt(i + 1)) << 12)
	    + (decodeChar(s.charAt(i + 2)) << 6)
	    + (decodeChar(s.charAt(i + 3)));

	   out.write((tri >> 16) & 255);
	   if (s.charAt(i + 2) == '=') {
	    break;
	   }
	   out.write((tri >> 8) & 255);

	   if (s.charAt(i + 3) == '=') {
	    break;
	   }
	   out.write(tri & 255);

	   i += 4;
	  }
	 }

	 public static byte[] decode(String s) {
	  ByteArrayOutputStream bos = new ByteArrayOutputStream();
	  try {
	   decodeTo(s, bos);
	  } catch (IOException e) {
	   throw new RuntimeException();
	  }
	  byte[] decodedBytes = bos.toByteArray();
	  try {
	   bos.close();
	  } catch (IOException ex) {
	   System.err.println("Error while decoding BASE64: "
	     + ex.toString());
	  }
	  return decodedBytes;
	 }
	}
