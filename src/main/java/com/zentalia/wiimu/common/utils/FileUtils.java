package com.zentalia.wiimu.common.utils;

import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The file helpers the log writer uses: create, list, size, sort and delete files of a folder. */
public final class FileUtils {

    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /** Creates the file and its folders when missing; null when that fails. */
    public static File createFile(String path) {
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            return file;
        } catch (IOException e) {
            Log.e(TAG, "createFile " + path, e);
            return null;
        }
    }

    /** The files of the folder that pass the filter; empty when the folder is missing. */
    public static List<File> listFiles(String dir, FileFilter filter) {
        File[] files = new File(dir).listFiles(filter);
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    public static boolean hasFiles(List<File> files) {
        return files != null && !files.isEmpty();
    }

    public static long totalSize(List<File> files) {
        long size = 0;
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        return size;
    }

    public static List<File> sortFiles(List<File> files, Comparator<File> comparator) {
        List<File> sorted = files == null ? new ArrayList<>() : new ArrayList<>(files);
        Collections.sort(sorted, comparator);
        return sorted;
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    /** Deletes everything inside the folder, keeping the folder. */
    public static void clearDir(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clearDir(file.getPath());
            }
            file.delete();
        }
    }

    public static void logFailure() {
        Log.e(TAG, "write failed");
    }
}
