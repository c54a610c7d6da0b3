/*
 * Holds the name, duration event id and properties of one tracked page. Each instance gets a fresh
 * upper-case UUID under "$id".
 */
package com.netease.mobidroid.pageview;

import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class HubblePageInfo {
    String pageName;
    public Map<String, String> properties;
    public String eventId;
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public HubblePageInfo( String pageName ) {
        initProperties();
        setPageName( pageName );
    }

    private void setPageName( String pageName ) {
        this.pageName = pageName;
        if ( TextUtils.isEmpty( this.eventId ) ) {
            // For example, the page name "com.example.Home" gives "da_duration_com.example.Home".
            // eventId is still null during construction, so the default is always set then.
            this.eventId = "da_duration_" + pageName;
        }
    }

    private void initProperties(){
        UUID uuid = UUID.randomUUID();

        String randomUUIDString = uuid.toString();
        randomUUIDString = randomUUIDString.toUpperCase();

        if ( properties == null ) {
            properties = new HashMap<>();
        }
        properties.put( "$id", randomUUIDString );
    }
}
