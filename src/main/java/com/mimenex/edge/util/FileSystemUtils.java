/*
 * Windows-style path helpers: one joins a parent and a relative path with a backslash, and one
 * deletes a directory tree while leaving listed absolute paths in place.
 */
package com.mimenex.edge.util;

import java.io.File;
import java.util.List;

public class FileSystemUtils {

    /**
     * Adds a backslash only when parentPath lacks one, so "C:\a" plus "b" and "C:\a\" plus "b"
     * both give "C:\a\b".
     */
    public static String combinePath(String parentPath, String relativePath) {
        String finalPath = parentPath;
        if (!finalPath.endsWith("\\")) {
            finalPath += "\\";
        }
        finalPath += relativePath;

        return finalPath;
    }

    public static void deleteDirectory(String path, List<String> exceptionList) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        if (!file.isDirectory()) {
            return;
        }

        File[] subFiles = file.listFiles();
        if (subFiles == null) {
            return;
        }
        for (File subFile : subFiles) {
            // A kept entry leaves its parent non-empty, so File.delete on that parent returns
            // false and the parent stays as well.
            if (exceptionList != null && exceptionList.contains(subFile.getAbsolutePath())) {
                continue;
            }
            if (subFile.isDirectory()) {
                deleteDirectory(subFile.getAbsolutePath(), exceptionList);
            } else {
                subFile.delete();
            }
        }
        file.delete();
    }
}
