// Stand-in for the NetEase URS login SDK (com.netease.urs.android.http.utils.parameter): the request plumbing its URSHttp
// builders (src/main/java) name; no code in src/main/java sends through it.
package com.netease.urs.android.http.utils.parameter;

import com.netease.urs.android.http.utils.parameter.library.ValueConverter;

public final class Parameters {
    private static ValueConverter valueConverter;

    private Parameters() {
    }

    public static void setValueConverter(ValueConverter converter) {
        valueConverter = converter;
    }

    /** A parameter value as text, through the converter when one is set. */
    public static String convert(Object value) {
        return valueConverter != null ? valueConverter.convert(value) : String.valueOf(value);
    }
}
