/*
 * Checks the JSON of an AdPostShowEventData built from a mix of set and unset fields. Set values
 * appear under their own names, with txtList as an array and the adInfo text as a nested object.
 */
package com.lantatro.sdk.reporter.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdPostShowEventDataTest {

    @Test
    public void toJsonHoldsSharedAndSetFieldsAndLeavesOutUnsetOnes() throws Exception {
        JSONObject json = AdPostShowEventData.builder()
                .event("show")
                .productId(42)
                .momentId(9)
                .uniqueId("u-1")
                .appName("Game")
                .download(true)
                .installed(false)
                .showParallelNum(0)
                .txtList(Arrays.asList("a", "b"))
                .adInfo("{\"download\":true}")
                .build()
                .toJson();

        assertEquals("show", json.getString("event"));
        assertEquals(42, json.getInt("productId"));
        assertEquals(9, json.getInt("momentId"));
        assertEquals("u-1", json.getString("uniqueId"));
        assertEquals("Game", json.getString("appName"));
        assertEquals(true, json.getBoolean("download"));
        assertEquals("b", json.getJSONArray("txtList").getString(1));
        assertEquals(true, json.getJSONObject("adInfo").getBoolean("download"));
        // A false installed and a 0 showParallelNum are left out, just like packageName and
        // position, which were never set.
        for (String unset : new String[]{"installed", "showParallelNum", "packageName", "position"}) {
            assertFalse(unset, json.has(unset));
        }

        // adInfo text that does not parse as JSON leaves the key out, and toJson still succeeds.
        JSONObject badInfo = AdPostShowEventData.builder().adInfo("not json").build().toJson();
        assertFalse(badInfo.has("adInfo"));
    }
}
