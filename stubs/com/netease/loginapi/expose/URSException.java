// Stand-in for the NetEase URS login SDK (com.netease.loginapi): an SDK error with its type and code.
package com.netease.loginapi.expose;

public class URSException extends RuntimeException {
    public static final int NETWORK = 1;
    public static final int BISUNESS = 2;
    public static final int RUNTIME = 3;

    private final int type;
    private final int code;

    public URSException(int type, int code, String message) {
        super(message);
        this.type = type;
        this.code = code;
    }

    public static URSException ofBisuness(int code, String message) {
        return new URSException(BISUNESS, code, message);
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public static String typeDescription(int type) {
        switch (type) {
            case NETWORK:
                return "NETWORK";
            case BISUNESS:
                return "BISUNESS";
            case RUNTIME:
                return "RUNTIME";
            default:
                return "UNKNOWN(" + type + ")";
        }
    }
}
