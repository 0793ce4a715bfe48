/*
 * Stand-in for the kduck framework's JSON envelope, which no package registry serves:
 * every controller answer is {"code":0,"message":"success","data":...}.
 */
package com.belvefen.kduck.web.json;

public class JsonObject {

    public static final JsonObject SUCCESS = new JsonObject(null);

    private final int code;

    private final String message;

    private final Object data;

    public JsonObject(Object data) {
        this.code = 0;
        this.message = "success";
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
