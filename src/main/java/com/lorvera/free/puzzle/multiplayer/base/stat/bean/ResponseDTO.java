package com.lorvera.free.puzzle.multiplayer.base.stat.bean;

/**
 * The stats server's reply: a code, 20000 on success, and its content as a JSON string.
 */
public class ResponseDTO {

    public static final int SUCCESS_CODE = 20000;

    private int code;

    private String content;

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    public boolean isSuccess() {
        return code == SUCCESS_CODE;
    }
}
