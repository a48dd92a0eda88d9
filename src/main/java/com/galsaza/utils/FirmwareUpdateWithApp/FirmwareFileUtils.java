/*
 * Small file helpers for the firmware download code: whole-file byte reads, overwriting text
 * writes and logged deletes. It also holds a shared lock object that callers synchronize on around
 * reads and rewrites of record files.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import com.galsaza.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

import logging.Logger2;

public abstract class FirmwareFileUtils {
	/**
	 * None of these helpers takes this lock itself; callers must hold it.
	 */
	public static Object fileLock = new Object();

	public static void deleteFile(File file) {
		if (file == null) {
			return;
		}

		FileUtils.deleteFile(file);
		Logger2.e("FIRMWARE-UPDATE", "md5Verify cause deleteFile run");
	}

	/**
	 * Returns an empty array on a missing file or an I/O error, so callers cannot tell failure
	 * from an empty file.
	 */
	public static byte[] readFileBytes(String path) {
		try {

			BufferedInputStream bi = new BufferedInputStream(new FileInputStream(path));
			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
			byte[] buffer = new byte[1024];
			int length = -1;
			try {
				while ((length = bi.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
			} finally {
				bi.close();
			}

			byte[] bytes = out.toByteArray();
			out.close();

			return bytes;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new byte[0];
	}

	/**
	 * Replaces any existing content. IOExceptions are printed, not thrown, so a failed write goes
	 * unseen by callers.
	 */
	public static void writeFile(String data, String path) {
		try {
			FileWriter fw = new FileWriter(path);
			try {
				fw.write(data, 0, data.length());
				fw.flush();
			} finally {
				fw.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
