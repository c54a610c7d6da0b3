/*
 * Holds a list of tokens, each pairing a token string with file, object and bucket names.
 */
package com.netease.huatian.jsonbean;

import java.util.ArrayList;

public class JSONNosToken extends JSONBase {

    public ArrayList<Token> tokens;
    public class Token {
        public String token;
        public String fileName;
        public String objectName;
        public String bucketName;
    }
}
