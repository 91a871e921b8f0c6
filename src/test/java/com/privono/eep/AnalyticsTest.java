/*
 * Checks that UtilsModule's analytics calls reach StatService with string values. A user id
 * becomes a userid property, and a JSON object becomes key=value pairs, with numbers printed as
 * text and nested objects as JSON. A JSON argument that does not parse throws JSONException back
 * through the bridge and records nothing.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tencent.stat.StatService;

import console.Bridge;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void propertiesAndKeyValueEventsReachAnalyticsAsStrings() throws Exception {
        Bridge js = new Bridge(null);
        js.start(null);
        // Cleared after start, so only the calls made by this test are compared.
        StatService.calls.clear();
        js.call("UtilsModule.reportCustomProperty [\"u7\"]");
        js.call("UtilsModule.trackCustomKeyValueEventWithJSON [\"pay\", \"{\\\"amount\\\":12.5,\\\"shop\\\":{\\\"id\\\":3}}\"]");
        js.call("UtilsModule.trackCustomKeyValueEventBeginWithJSON [\"visit\", \"{\\\"page\\\":\\\"home\\\",\\\"n\\\":2}\"]");
        js.call("UtilsModule.trackCustomKeyValueEventEndWithJSON [\"visit\", \"{\\\"page\\\":\\\"home\\\"}\"]");
        // The begin event expects n=2 before page=home although the JSON gives page first, so the
        // assertion depends on the order in which the pairs are recorded.
        assertEquals(Arrays.asList("reportCustomProperty {\"userid\":\"u7\"}",
                "trackCustomKVEvent pay amount=12.5 shop={\"id\":3}",
                "trackCustomBeginKVEvent visit n=2 page=home",
                "trackCustomEndKVEvent visit page=home"), StatService.calls);
        try {
            js.call("UtilsModule.trackCustomKeyValueEventEndWithJSON [\"visit\", \"{page\"]");
            fail();
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof JSONException);
        }
        // Still four: the failed end call left no record.
        assertEquals(4, StatService.calls.size());
    }
}
