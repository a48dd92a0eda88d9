package com.galsaza.view.pagesdevcenter.roomcorrection.audio;

import com.galsaza.view.pagesdevcenter.roomcorrection.service.RoomCorrectionState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** The files of a room-correction run: recordings, the measurement JSON and the analysis output. */
public final class AudioFileHelper {

    public static final AudioFileHelper instance = new AudioFileHelper();

    private static final String INFO_FILE = "info.json";

    private AudioFileHelper() {
    }

    /** Makes the file's folder and the file, so a writer can open it; false when that fails. */
    public boolean prepareFile(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean exists(String path) {
        return fileExists(path);
    }

    /** The recording of that name in the folder (recordings are WAV). */
    public static String getFilePath(String directory, String name) {
        return directory + name + ".wav";
    }

    public static boolean createDirectory(String directory) {
        File dir = new File(directory);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Keeps a measurement's JSON in the folder. */
    public static void writeToDirectory(String directory, String json) {
        if (json == null || !createDirectory(directory)) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(directory, INFO_FILE))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    public static void clearFile(File file) {
        if (file != null && file.isFile()) {
            file.delete();
        }
    }

    /** Deletes the files in the folder, and the folder's sub-folders with theirs; the folder stays. */
    public static void deleteFilesInDirectory(File directory) {
        File[] files = directory == null ? null : directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFilesInDirectory(file);
            }
            file.delete();
        }
    }

    public static void deleteFiles(File directory) {
        deleteFilesInDirectory(directory);
    }

    public static void clearDirectory(File directory) {
        deleteFilesInDirectory(directory);
    }

    /** Drops the last analysis output, so the analysis that follows cannot be read from stale files. */
    public static void clearCache() {
        deleteFilesInDirectory(new File(RoomCorrectionState.INSTANCE.getOutputDirectory()));
    }
}
