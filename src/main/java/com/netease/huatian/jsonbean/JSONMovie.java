/*
 * Movie search response: movieList holds subjects with rating, casts and directors, and dbMovies
 * holds simpler entries whose subTitle is read from the sub_title key via Gson. Each subject
 * offers three getters that join names into comma-separated strings.
 */
package com.netease.huatian.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONMovie extends JSONBase implements Serializable{

	private static final long serialVersionUID = -6464869234142251890L;

	public ArrayList<Subjects> movieList;

	public ArrayList<DBMovie> dbMovies;



	public static class Subjects implements Serializable {

		private static final long serialVersionUID = 2168757677142753145L;
		public ArrayList<String> countries;
		public String year;
		public String summary;
		public String subtitle;
		public String id;

		public Rating rating;
		public String title;
		public String image;
		public ArrayList<Casts> casts;
		public ArrayList<Directors> directors;
		public int code;

		/**
		 * Joins cast names with "," and no spaces, e.g. A, B, C gives "A,B,C"; a null list gives
		 * "", and a null name is appended as the text null.
		 */
		public String getCastsName() {
			String str = "";
			if (casts != null) {
				for (int i = 0; i < casts.size(); i++) {
					str += casts.get(i).name;
					if (i != casts.size() - 1) {
						str += ",";
					}
				}
			}
			return str;
		}

		/**
		 * Same joining over country strings.
		 */
		public String getCountriesName() {
			String str = "";
			if (countries != null) {
				for (int i = 0; i < countries.size(); i++) {
					str += countries.get(i);
					if (i != countries.size() - 1) {
						str += ",";
					}
				}
			}
			return str;
		}

		/**
		 * Same joining over director names.
		 */
		public String getDirectorsName() {
			String str = "";
			if (directors != null) {
				for (int i = 0; i < directors.size(); i++) {
					str += directors.get(i).name;
					if (i != directors.size() - 1) {
						str += ",";
					}
				}
			}
			return str;
		}
	}


	/**
	 * Rating and the other holders below are inner, non-static classes tied to a JSONMovie
	 * instance.
	 */
	public class Rating implements Serializable {
		public String average;
	}

	public class Images implements Serializable {
		public String medium;
	}

	public class Casts {
		public String id;
		public String name;
	}

	public class Directors {
		public String name;
	}

	public class DBMovie implements Serializable {
		public String img;
		public String url;
		public String episode;
		public String type;
		public String year;
		public String id;
		public String title;
		@SerializedName("sub_title")
		public String subTitle;
	}
}
