package com.netease.componentlib.exceptions;

/**
 * Thrown when the arguments of a route do not meet its required conditions.
 */
public class ParamException extends Exception {

    public ParamException(String message) {
        super(message);
    }
}
