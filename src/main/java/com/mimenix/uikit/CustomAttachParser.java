/*
 * Converts a custom message attachment between JSON and an object for the NIM SDK. parse reads the
 * type and data, and CustomAttachment writes them back in the same shape.
 */
package com.mimenix.uikit;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息附件的解析器，格式：{"type":类型,"data":{...}}
 */
public class CustomAttachParser implements MsgAttachmentParser {

    @Override
    public MsgAttachment parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // type is required, so malformed JSON or a missing or non-integer type ends in the
            // catch and returns null. data is optional and becomes null if it is absent or not an
            // object.
            return new CustomAttachment(object.getInt("type"), object.optJSONObject("data"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 自定义附件：保留类型和数据，toJson 还原为同一格式
     */
    static class CustomAttachment implements MsgAttachment {

        private final int type;
        private final JSONObject data;

        CustomAttachment(int type, JSONObject data) {
            this.type = type;
            this.data = data;
        }

        @Override
        public String toJson(boolean send) {
            JSONObject object = new JSONObject();
            try {
                object.put("type", type);
                // A null data value is removed rather than stored, so the output then holds only
                // type.
                object.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object.toString();
        }
    }
}
