/*
 * Maps Android resources to short sensitivity codes and returns null when nothing matches. Content
 * URIs are matched by prefix and manifest permission strings by exact value. The URI check tests
 * the MediaStore image, audio and video tables first, then contact phone numbers, then calendar
 * events, and returns the first match. A generic map lookup that treats null as missing is
 * included alongside these.
 */
package com.netease.cloudmusic.core.sensitive;

import android.Manifest;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.util.Map;

public class SensitiveUtil {

    /**
     * Returns null for a null URI or for one outside every listed table, so callers must handle
     * null. The groups below are checked in order and the first match wins.
     */
    static String getUriSensitiveCode(Uri uri) {
        if (uri == null) {
            return null;
        }
        // Any MediaStore image, audio or video content URI, internal or external, gives C509. This
        // covers thumbnails, genres, playlists, artists and albums. For example, a URI for one row
        // of the external images table starts with that table's URI and matches here.
        if (matchesUriPrefix(uri, MediaStore.Images.Media.INTERNAL_CONTENT_URI)
                || matchesUriPrefix(uri, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                || matchesUriPrefix(uri, MediaStore.Images.Thumbnails.INTERNAL_CONTENT_URI)
                || matchesUriPrefix(uri, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI)

                || matchesUriPrefix(uri, MediaStore.Audio.Media.INTERNAL_CONTENT_URI)
                || matchesUriPrefix(uri, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
                || matchesUriPrefix(uri, MediaStore.Audio.Genres.INTERNAL_CONTENT_URI)
                || matchesUriPrefix(uri, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI)
                || matchesUriPrefix(uri, MediaStore.Audio.Playlists.INTERNAL_CONTENT_URI)
                || matchesUriPrefix(uri, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI)
                || matchesUriPrefix(uri, MediaStore.Audio.Artists.INTERNAL_CONTENT_URI)
                || matchesUriPrefix(uri, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI)
                || matchesUriPrefix(uri, MediaStore.Audio.Albums.INTERNAL_CONTENT_URI)
                || matchesUriPrefix(uri, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI)
                || matchesUriPrefix(uri, MediaStore.Video.Media.INTERNAL_CONTENT_URI)
                || matchesUriPrefix(uri, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                || matchesUriPrefix(uri, MediaStore.Video.Thumbnails.INTERNAL_CONTENT_URI)
                || matchesUriPrefix(uri, MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI)
        ) {
            return "C509";
        }
        // Only the contacts phone-number data table matches, so other contacts URIs fall through
        // to null.
        if (matchesUriPrefix(uri, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
            return "C514";
        }
        // Only URIs under the calendar events table match here.
        if (matchesUriPrefix(uri, CalendarContract.Events.CONTENT_URI)) {
            return "C506";
        }
        return null;
    }

    private static boolean matchesUriPrefix(Uri uri, Uri uriPrefix) {
        return uri.toString().startsWith(uriPrefix.toString());
    }

    /**
     * Returns defaultValue both for an absent key and for a key mapped to null, so the two cases
     * cannot be told apart. The map itself must not be null, because get is called on it directly.
     */
    public static <K, V> V getOrDefault(Map<K, V> map, K key, V defaultValue) {
        V value = map.get(key);
        return value != null ? value : defaultValue;
    }

    /**
     * Matches the exact permission string, and related permissions share one code: READ_CONTACTS
     * and WRITE_CONTACTS both give C401. Unknown permissions return null. A null permission throws
     * NullPointerException, because a switch on a String calls hashCode.
     */
    static String getPermissionCode(String permission) {
        switch (permission) {
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                return "C402";
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
                return "C401";
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.ACCESS_MEDIA_LOCATION:
                return "C404";
            case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return "C413";
            case Manifest.permission.ACTIVITY_RECOGNITION:
                return "C414";
            case Manifest.permission.CALL_PHONE:
                return "C415";
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.READ_PHONE_NUMBERS:
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.GET_ACCOUNTS:
                return "C416";
            case Manifest.permission.BODY_SENSORS:
            case Manifest.permission.HIGH_SAMPLING_RATE_SENSORS:
                return "C417";
            case Manifest.permission.READ_SMS:
            case Manifest.permission.RECEIVE_WAP_PUSH:
            case Manifest.permission.RECEIVE_MMS:
            case Manifest.permission.RECEIVE_SMS:
                return "C418";
            case Manifest.permission.BLUETOOTH_CONNECT:
            case Manifest.permission.BLUETOOTH:
            case Manifest.permission.BLUETOOTH_ADMIN:
            case Manifest.permission.BLUETOOTH_PRIVILEGED:
            case Manifest.permission.BLUETOOTH_ADVERTISE:
            case Manifest.permission.BLUETOOTH_SCAN:
                return "C405";
            case Manifest.permission.CAMERA:
                return "C408";
            case Manifest.permission.RECORD_AUDIO:
                return "C407";
            case Manifest.permission.INTERNET:
            case Manifest.permission.CHANGE_NETWORK_STATE:
            case Manifest.permission.CHANGE_WIFI_MULTICAST_STATE:
            case Manifest.permission.CHANGE_WIFI_STATE:
            case Manifest.permission.ACCESS_NETWORK_STATE:
            case Manifest.permission.ACCESS_WIFI_STATE:
                return "C406";
            default:
                return null;
        }
    }
}
