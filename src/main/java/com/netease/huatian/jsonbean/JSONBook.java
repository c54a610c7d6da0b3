/*
 * Holds a book search response: a message, a list of DBBook entries and a list of Books entries,
 * where each Books carries authors, publisher data and a Rating. Books builds one display string
 * from its author list.
 */
package com.netease.huatian.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JSONBook extends JSONBase implements Serializable {

	/**
	 * serial id
	 */
	private static final long serialVersionUID = 7853409404650081573L;
	public String msg;
	public ArrayList<DBBook> dbBooks;
	public List<Books> bookList;
	public static class Books implements Serializable {
		public int code;
		public String id;
		public String title;
		private static final long serialVersionUID = 1477901073286898158L;
		public List<String> author;
		public String image;
		public String publisher;
		public String author_intro;
		public String pubdate;
		public Rating rating;
		public String summary = "";
		/**
		 * Joins the author list with commas and no spaces, so ["A", "B", "C"] gives "A,B,C"; a
		 * null list gives an empty string.
		 */
		public String getAuthorName() {
			String tmp_author = "";
			if (author != null) {
				for (int i = 0; i < author.size(); ++i) {
					tmp_author += author.get(i);
					if (i != author.size() - 1) {
						tmp_author += ",";
					}
				}
			}
			return tmp_author;
		}
	}
	public class Rating implements Serializable {
		public String average;
	}
	public class DBBook implements Serializable{
		public String id;
        public String title;
        /**
         * Binds the JSON key author_name to this field, while the other fields bind under their
         * own names.
         */
        @SerializedName("author_name")
        public String authorName;
        public String year;
        public String pic;
        public String url;
        public String type;
	}
}
