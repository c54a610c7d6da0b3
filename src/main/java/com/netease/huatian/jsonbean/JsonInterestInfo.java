/*
 * Holds a user's music, movie and book interests parsed from JSON. deleteItem removes entries by
 * type and id, and getAllNumb counts the entries in all three lists. The INTEREST_ constants
 * select which list deleteItem works on. The three item beans are non-static inner classes, so
 * each instance holds a reference to an enclosing JsonInterestInfo.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonInterestInfo extends JSONBase implements Serializable {

    private static final long serialVersionUID = -4411947122459290728L;
    public static final int INTEREST_MUSIC=1;
    public static final int INTEREST_BOOK=2;
    public static final int INTEREST_MOVIE=3;
    public class MusicBean implements Serializable{

        private static final long serialVersionUID = -4083030203802807604L;
        public String id;
        public String title;
        public String image;

    }

    public class MovieBean implements Serializable {

        private static final long serialVersionUID = 6219829690407957076L;
        public String id;
        public String title;
        public String image;
        public String detailUrl;

    }

    public class BookBean implements Serializable {
        private static final long serialVersionUID = 8670036639266415578L;
        public String id;
        public String title;
        public String image;
        public String detailUrl;

    }

    public ArrayList<MusicBean> music;
    public ArrayList<MovieBean> movie;
    public ArrayList<BookBean> book;
    

    
    
    /**
     * 删除一个爱好
     * @param type
     * @param id 
     */
    public void  deleteItem(int type,String id){
        // Each type branch returns early if its list is null; a type that matches no constant
        // removes nothing.
        if(type==INTEREST_MUSIC){
            if(music==null){
                return;
            }
            // Walks the list by index and removes matching entries from the list in place, so the
            // change shows on this object.
            for (int i = 0; i < music.size(); i++) {
                MusicBean bean=music.get(i);
                if(bean.id.equals(id)){
                    music.remove(i);
                }
            }
        }
        if(type==INTEREST_BOOK){
            
            if(book==null){
                return;
            }
            for (int i = 0; i < book.size(); i++) {
                BookBean bean=book.get(i);
                if(bean.id.equals(id)){
                    book.remove(i);
                }
            }
        }
        if(type==INTEREST_MOVIE){
            if(movie==null){
                return;
            }
            for (int i = 0; i < movie.size(); i++) {
                MovieBean bean=movie.get(i);
                if(bean.id.equals(id)){
                    movie.remove(i);
                }
            }
        }
    }
    
    /**
     * 
     * @return 获取兴趣的总个数
     */
    public int getAllNumb(){
        // Sums the sizes of the non-null lists only, so all-null gives 0. For example, 2 music
        // items, 0 movies and a null book list give 2.
        int allNumb=0;
        if(music!=null){
            allNumb=allNumb+music.size();
        }
        if(movie!=null){
            allNumb=allNumb+movie.size();
        }
        if(book!=null){
            allNumb=allNumb+book.size();
        }
        return allNumb;
    }
}
