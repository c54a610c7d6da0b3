/*
 * Enumerates field value kinds, from primitives and strings to parcelable, serializable and plain
 * objects.
 */
package com.netease.router.enums;

/**
 * Field type enumeration
 */
public enum Type {

    BOOLEAN, BYTE, SHORT, INT, LONG, CHAR, FLOAT, DOUBLE, STRING, PARCELABLE, OBJECT, SERIALIZABLE
}
