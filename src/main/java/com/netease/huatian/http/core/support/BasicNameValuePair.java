/*
 * Keeps an immutable name with an optional value; equals and hashCode both rely on the two fields,
 * and toString gives the name=value form.
 */
package com.netease.huatian.http.core.support;

import java.io.Serializable;

/**
 * A name and value pair parameter used as an element of HTTP messages.
 */
@Deprecated
public class BasicNameValuePair implements NameValuePair, Cloneable, Serializable {

    private final String name;
    private final String value;

    public BasicNameValuePair(final String name, final String value) {
        // Refusing a null name here lets equals call name.equals with no null check.
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // A null value prints as the bare name: a pair ("a", null) gives "a", while ("a", "1")
        // gives "a=1".
        if (value == null) {
            return name;
        }
        return name + "=" + value;
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        // Equality accepts any NameValuePair implementation, comparing only its name and value.
        if (!(object instanceof NameValuePair)) {
            return false;
        }
        NameValuePair that = (NameValuePair) object;
        return name.equals(that.getName()) && LangUtils.equals(value, that.getValue());
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = LangUtils.appendHash(hash, name);
        hash = LangUtils.appendHash(hash, value);
        return hash;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
