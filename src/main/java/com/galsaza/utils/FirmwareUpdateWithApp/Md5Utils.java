/*
 * Computes a file's MD5 digest as lowercase hex, reading it in 1 KB chunks. Any failure, such as a
 * missing file or a read error, yields null, which verifyFirmware treats as a failed check.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public abstract class Md5Utils {
	private static String toHex(byte[] buffer) {
		String s = "";
		String s4 = "";
		for (int i = 0; i < buffer.length; i++) {
			// Adding 0x100 forces three hex digits, and substring(1) keeps the last two. For
			// example, 0x0a becomes "10a" and then "0a", so leading zeros survive.
			s4 = Integer.toString((buffer[i] & 0xff) + 0x100, 16).substring(1);
			s = s + s4;
		}
		return s.toLowerCase();
	}

	public static String md5OfPath(String path) {
		InputStream fis = null;
		try {
			int numRead = 0;
			fis = new FileInputStream(path);
			byte[] buffer = new byte[1024];
			MessageDigest complete = MessageDigest.getInstance("MD5");
			// Reads until read returns -1; a read of zero bytes adds nothing to the digest.
			while (numRead != -1) {
				numRead = fis.read(buffer);
				if (numRead > 0) {
					complete.update(buffer, 0, numRead);
				}
			}

			String md5 = toHex(complete.digest());

			return md5;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
		}

	}

	public static String md5OfFile(File file) {
		return md5OfPath(file.getAbsolutePath());
	}

}
