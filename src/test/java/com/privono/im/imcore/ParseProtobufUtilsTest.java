/*
 * Unit tests of ParseProtobufUtils.convert. Results are compared after fastjson parsing, so key
 * order and spacing do not matter.
 */
package com.privono.im.imcore;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

public class ParseProtobufUtilsTest {

    @Test
    public void snakeCaseBecomesCamelCaseAndUuidKeysAreRenamed() {
        // Expected mapping: scroll_id becomes scrollId, UUID suffixes become Uuid, group__name
        // becomes groupName, _id becomes Id, and remindUser becomes remindUserArray. Every object,
        // nested ones included, also gains an empty remindUserArray when it has none.
        String out = ParseProtobufUtils.convert(
                "{\"scroll_id\":\"7\",\"msgUUID\":\"u1\",\"changeUUID\":\"c\",\"leaveMsgUUID\":\"l\","
                        + "\"message\":[{\"target_type\":1,\"remindUser\":[\"a\"]}],"
                        + "\"group\":{\"group__name\":\"g\",\"_id\":3}}");
        assertEquals(JSON.parse("{\"scrollId\":\"7\",\"msgUuid\":\"u1\",\"changeUuid\":\"c\",\"leaveMsgUuid\":\"l\","
                + "\"message\":[{\"targetType\":1,\"remindUserArray\":[\"a\"]}],"
                + "\"group\":{\"groupName\":\"g\",\"Id\":3,\"remindUserArray\":[]},"
                + "\"remindUserArray\":[]}"), JSON.parse(out));
    }

    @Test
    public void arraysAreConvertedElementByElement() {
        assertEquals(JSON.parse("[{\"msgId\":1,\"remindUserArray\":[]},2]"),
                JSON.parse(ParseProtobufUtils.convert(" [{\"msg_id\":1},2]")));
    }

    @Test
    public void snakeCaseRemindUserBecomesRemindUserArray() {
        assertEquals(JSON.parse("{\"remindUserArray\":[\"a\"]}"), JSON.parse(ParseProtobufUtils.convert("{\"remind_user\":[\"a\"]}")));
    }
}
