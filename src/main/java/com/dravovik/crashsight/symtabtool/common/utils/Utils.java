package com.dravovik.crashsight.symtabtool.common.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Utils {

    /**
     * URL-encodes (UTF-8) a name for use inside a .sym file name: "my app" gives "my+app".
     */
    public static String urlEncodeString(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
