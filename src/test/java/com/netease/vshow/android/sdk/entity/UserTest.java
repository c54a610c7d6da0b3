/*
 * Checks two properties of the User entity. A User held by a RoomSkin keeps its nick, event badge
 * list and room item feature map through Java serialization, and two Users with the same id and
 * nick make one HashSet entry.
 */
package com.netease.vshow.android.sdk.entity;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @Test
    public void aSkinGiverWithBadgesAndFeaturesSurvivesSerializing() throws Exception {
        User giver = new User();
        giver.setNick("Rosalind");
        giver.setEventBadgeList(new JSONArray().put(new JSONObject().put("iconUrl", "http://host/badge.png")));
        giver.setRoomItemFeatureMap(new JSONObject().put("2", 1));
        RoomSkin skin = new RoomSkin();
        skin.setFromUser(giver);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Android's org.json JSONArray and JSONObject do not implement Serializable, so
        // writeObject throws NotSerializableException if they reach the stream as they are; the
        // asserts then check that their content comes back.
        new ObjectOutputStream(bytes).writeObject(skin);
        User back = ((RoomSkin) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))
                .readObject()).getFromUser();
        assertEquals("Rosalind", back.getNick());
        assertEquals("http://host/badge.png", back.getEventBadgeList().getJSONObject(0).getString("iconUrl"));
        assertEquals(1, back.getRoomItemFeatureMap().getInt("2"));
    }

    @Test
    public void theSameUserTwiceIsOneEntryOfASet() {
        Set<User> users = new HashSet<User>();
        for (int i = 0; i < 2; i++) {
            User user = new User();
            user.setUserId("42");
            user.setNick("Rosalind");
            users.add(user);
        }
        // A size of 1 needs User's equals and hashCode to match for the same id and nick; with
        // Object's identity equality, the two users would be two entries.
        assertEquals(1, users.size());
    }
}
