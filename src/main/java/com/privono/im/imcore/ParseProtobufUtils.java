/*
 * Rewrites parsed JSON in place, depth-first through every nested object and array. Snake_case
 * keys become camelCase, msgUUID, changeUUID and leaveMsgUUID become their ...Uuid forms, and
 * remindUser moves to remindUserArray. convert parses the text, hands the tree to _convert for
 * these edits and serialises the result back.
 */
package com.privono.im.imcore;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Set;

public class ParseProtobufUtils {

    /**
     * Recurses into arrays and objects and leaves other values alone; every object, nested ones
     * too, ends up with remindUserArray, empty if remindUser (or remind_user) was absent.
     */
    public static final void _convert(Object parent) {
        if (parent instanceof JSONArray) {
            for (Object child : ((JSONArray) parent)) {
                _convert(child);
            }
        } else if (parent instanceof JSONObject) {
            JSONObject json = ((JSONObject) parent);
            Set<String> keys = json.keySet();
            // The keys are copied to an array first because the loop removes and adds keys; keys
            // added during the loop are not in the copy, so they are not visited again.
            String[] keyArr = keys.toArray(new String[keys.size()]);
            boolean has_remind = false;
            for (String key : keyArr) {
                Object value = json.get(key);
                // Children are converted before this key is renamed, so the value stored under the
                // new name is already in its final form.
                _convert(value);
                // Example: "scroll_id" splits into ["scroll", "id"]; the first part is kept as is
                // and later parts get an upper-case first letter, giving "scrollId". Empty parts
                // from doubled or leading underscores are skipped, so "a__b" gives "aB" and "_id"
                // gives "Id"; split drops trailing empties, so "abc_" stays as it is.
                String[] split = key.split("_");
                if (split.length > 1) {
                    StringBuilder camelKey = new StringBuilder();
                    for (int i = 0; i < split.length; i++) {
                        String part = split[i];
                        if ("".equals(part)) {
                            continue;
                        }
                        if (i == 0) {
                            camelKey.append(part);
                        } else {
                            char c = part.charAt(0);
                            if (c >= 'a' && c <= 'z') {
                                // Subtracting 32 turns an ASCII lower-case letter into its
                                // upper-case form, e.g. 'i' (105) becomes 'I' (73); any other
                                // first character is appended unchanged.
                                c = (char) (c - 32);
                                camelKey.append(c);
                                if (part.length() > 1) {
                                    camelKey.append(part.substring(1));
                                }
                            } else {
                                camelKey.append(part);
                            }
                        }
                    }
                    json.remove(key);
                    //如：scroll_id -》scrollId
                    json.put(camelKey.toString(), value);
                    // The checks below see the camelCase key, so remind_user is moved as well.
                    key = camelKey.toString();
                }

                //key msgUUID改为msgUuid。
                if (key.equals("msgUUID")) {
                    json.remove(key);
                    json.put("msgUuid", value);
                }

                //key changeUUID改为changeUuid。
                if (key.equals("changeUUID")) {
                    json.remove(key);
                    json.put("changeUuid", value);
                }

                if (key.equals("leaveMsgUUID")) {
                    json.remove(key);
                    json.put("leaveMsgUuid", value);
                }

                if (key.equals("remindUser")) {
                    json.remove(key);
                    json.put("remindUserArray", value);
                    has_remind = true;
                }
            }

            if (!has_remind) {
                json.put("remindUserArray", new JSONArray());
            }
        }
    }

    /**
     * Text whose first non-blank character is '{' is parsed as an object, anything else as an
     * array.
     */
    public static String convert(String jsonStr) {
        Object parent = (jsonStr.trim().startsWith("{")) ?
                JSONObject.parseObject(jsonStr) : JSONArray.parseArray(jsonStr);
        _convert(parent);
        return JSONObject.toJSONString(parent);
    }
}
