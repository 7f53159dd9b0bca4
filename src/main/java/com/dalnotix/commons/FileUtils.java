package com.dalnotix.commons;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** File helpers: deleting files and folders, reading a file as text. */
public class FileUtils {
    private FileUtils() {}

    /** Deletes a file, or a folder with everything in it (the download replaces a title's folders so); a missing file is not an error. */
    public static void delete(File file) throws IOException {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot delete " + file);
        }
    }

    /** Deletes a folder with everything in it, or a single file. */
    public static void deleteRecursively(File file) throws IOException {
        delete(file);
    }

    /** The file's contents as UTF-8 text. */
    public static String readFile(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
