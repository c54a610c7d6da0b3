// Stands in for the outside search services that the interest search (InterestSearchFragment)
// asks and that can't be had here: the song search and the book and film suggestions, at the
// addresses that fragment writes. Served by the stub server under /search/{host}{path}
// (the setting huatian.search.server, see ApiUrls.searchUrl). A search finds the songs, books and
// films the server holds whose title holds the words (no request of the app adds one: they are
// seeded with StubServer.addSong, addBook, addFilm), paged as the loaders ask, in the shapes
// JSONMusic, JSONBook.DBBook and JSONMovie.DBMovie read.
package com.netease.huatian.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SearchApi {

    private final List<Map<String, Object>> songs = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> books = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> films = new ArrayList<Map<String, Object>>();

    void register(StubServer server) {
        server.on("/search/s.music.163.com/search/get", call -> {
            Map<String, Object> result = new LinkedHashMap<String, Object>();
            result.put("songs", page(songs, "name", call.param("s", ""), call.intParam("offset", 0), call.intParam("limit", 10)));
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("result", result);
            answer.put("code", 200);
            return answer;
        });
        server.on("/search/book.douban.com/j/subject_suggest",
                call -> page(books, "title", call.param("q", ""), call.intParam("start", 0), call.intParam("count", 10)));
        server.on("/search/movie.douban.com/j/subject_suggest",
                call -> page(films, "title", call.param("q", ""), call.intParam("start", 0), call.intParam("count", 10)));
    }

    /** The items whose title (key) holds the words, from the offset, at most count of them. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> items, String key, String words, int offset, int count) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        synchronized (items) {
            for (Map<String, Object> item : items) {
                if (!words.trim().isEmpty() && String.valueOf(item.get(key)).toLowerCase().contains(words.trim().toLowerCase())) {
                    found.add(item);
                }
            }
        }
        int from = Math.min(Math.max(offset, 0), found.size());
        return new ArrayList<Map<String, Object>>(found.subList(from, Math.min(found.size(), from + count)));
    }

    private static String add(List<Map<String, Object>> items, Map<String, Object> item) {
        synchronized (items) {
            item.put("id", String.valueOf(items.size() + 1));
            items.add(item);
            return (String) item.get("id");
        }
    }

    String addSong(String name, String artist, String album, String picUrl) {
        Map<String, Object> song = new LinkedHashMap<String, Object>();
        song.put("name", name);
        Map<String, Object> albumMap = new LinkedHashMap<String, Object>();
        albumMap.put("name", album);
        albumMap.put("picUrl", picUrl);
        song.put("album", albumMap);
        Map<String, Object> artistMap = new LinkedHashMap<String, Object>();
        artistMap.put("name", artist);
        song.put("artists", Collections.singletonList(artistMap));
        return add(songs, song);
    }

    String addBook(String title, String author, String year, String pic) {
        Map<String, Object> book = new LinkedHashMap<String, Object>();
        book.put("title", title);
        book.put("author_name", author);
        book.put("year", year);
        book.put("pic", pic);
        book.put("type", "b");
        return add(books, book);
    }

    String addFilm(String title, String subTitle, String year, String img) {
        Map<String, Object> film = new LinkedHashMap<String, Object>();
        film.put("title", title);
        film.put("sub_title", subTitle);
        film.put("year", year);
        film.put("img", img);
        film.put("type", "movie");
        return add(films, film);
    }
}
