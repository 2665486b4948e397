/*
 * Makes a path end in "/": "a/b" gives "a/b/", and null gives "/".
 */
package com.cmcm.cmgame.utils;

public class PathUtils {
    public static String withTrailingSlash(String path) {
        if (path == null) {
            return "/";
        }
        return path.endsWith("/") ? path : path + "/";
    }
}
