package com.ztjy.authority.constants;

/**
 * Stand-in for the provider's system type enum: a code and a message behind each constant.
 */
public enum SystemTypeEnum {
    APP_TEACHER(1, "teacher app"),
    APP_PARENT(2, "parent app");

    private final int code;
    private final String message;

    SystemTypeEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
