/*
 * Runs a started Android service whose background thread polls the firmware directory, treating
 * each subdirectory as a device. For each device it reads downloadrecord.txt, a JSON object whose
 * keys are download URLs and whose values are device names, and starts a FileDownloader for every
 * key. When a download finishes, finishDownload checks the file against the device's md5.txt and
 * removes its key from the record. Once no entry for that device remains, it sets "finish" to
 * "YES" in productinfo.txt. Record reads and rewrites synchronize on FirmwareFileUtils.fileLock,
 * and onDestroy ends the loop by clearing running.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zentalia.wiimu.common.utils.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import download.DownloadListener;
import download.FileDownloader;
import logging.Logger2;
import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareDownloadService extends Service {
	private final int downloadMode = 1;

	/**
	 * The service itself, handed to each FileDownloader as its Context.
	 */
	private Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;

		// Starts the poller once per service instance; it runs until onDestroy clears running.
		if (workerThread == null) {
			workerThread = new Thread(this.pollTask);
			workerThread.start();
		}
	}

	/**
	 * Volatile so the worker thread sees the false written by onDestroy on the main thread.
	 */
	volatile boolean running = true;
	Thread workerThread = null;
	Runnable pollTask = new Runnable() {

		@Override
		public void run() {
			// Pacing: 15 s after a failed listing and 500 ms between passes, plus the sleeps
			// inside resumeDownloads, all on this one thread.
			while (running) {
				File firmWareDir = new File(FirmwarePaths.firmwareDir);
				if (!firmWareDir.exists()) {
					firmWareDir.mkdirs();
				}

				File[] devices = firmWareDir.listFiles();
				// listFiles returns null when the path is not a directory or cannot be read.
				if (devices == null) {
					try {
						Thread.sleep(15 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}

				for (File dev : devices) {
					if (dev.isDirectory()) {
						// The subdirectory name is the device key used in every per-device path
						// and record value.
						String device = dev.getName();
						FirmwareDownloadService.this.resumeDownloads(device);
					}
				}

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Runs on the worker thread, so its sleeps (20 s with no record, 2 s for blank text or after
	 * starting downloads) stall the whole poll loop.
	 */
	private void resumeDownloads(String device) {
		// Declared outside the try so the catch-all below can see which key was being handled.
		String url = "";
		String recordPath = FirmwarePaths.firmwareDir + File.separator + device + File.separator + "downloadrecord.txt";

		File f = new File(recordPath);
		try {
			if (!f.exists()) {
				Thread.sleep(20 * 1000);
				return;
			}

			byte[] data = null;
			// Holding the lock keeps finishDownload from rewriting the record while it is being
			// read.
			synchronized (FirmwareFileUtils.fileLock) {
				data = FirmwareFileUtils.readFileBytes(recordPath);
			}

			// A failed read yields an empty array, which decodes to blank text and takes the
			// 2-second return below.
			String text = new String(data, "UTF-8");

			if (StringUtils.isBlank(text)) {
				Thread.sleep(2 * 1000);
				return;
			}

			JSONObject json = new JSONObject(text);
			Iterator it = json.keys();
			while (it.hasNext()) {
				url = (String) it.next();
				File storePath = new File(FirmwarePaths.firmwareDir + File.separator + device);
				// Each key gets a fresh downloader that stores into the device's own directory.
				FileDownloader myDownload = new FileDownloader(appContext, url, storePath, 1);
				Logger2.e("FIRMWARE-UPDATE", "开始下载: " + url + "  file size=" + myDownload.getFileSize());
				myDownload.download(url, device, new DownloadListener() {
					@Override
					public void onProgress(int size) {
						Logger2.e("FIRMWARE-UPDATE", "下载进度KB: size =" + size);
					}

					@Override
					public void onFinish(String url, String Device) {
						Logger2.e("FIRMWARE-UPDATE", "下载完成");
						// Routes completion to finishDownload, which verifies the file and updates
						// the record.
						FirmwareDownloadService.this.finishDownload(url, Device);
					}
				});
			}
			Thread.sleep(2 * 1000);
		} catch (InterruptedException e) {
			Logger2.e("FIRMWARE-UPDATE", "下载 InterruptedException:" + e.getMessage());
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			Logger2.e("FIRMWARE-UPDATE", "下载 UnsupportedEncodingException：" + e.getMessage());
			e.printStackTrace();
		} catch (JSONException e) {
			Logger2.e("FIRMWARE-UPDATE", "下载解析JSONException:" + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			Logger2.e("FIRMWARE-UPDATE", "下载Exception" + e.getMessage());
			e.printStackTrace();
			if (url.contains("jffs2"))
				finishDownload(url, device);
		}
	}

	/**
	 * Takes the part after the last separator as the file name and hashes the matching file in the
	 * device directory. Blank input, no separator, a missing md5.txt or data file, blank text or a
	 * failed hash each return false.
	 */
	public static boolean verifyFirmware(String fileName, String device) {
		if (StringUtils.isBlank(fileName)) {
			return false;
		}

		String separator = File.separator;
		// For example ".../dev1/fw.bin" gives name "fw.bin", while a name with no separator is
		// rejected.
		int index = fileName.lastIndexOf(separator);
		if (index < 0) {
			return false;
		}

		String name = fileName.substring(index + 1);
		if (StringUtils.isBlank(name)) {
			return false;
		}

		Logger2.e("FIRMWARE-UPDATE", "校验固件：" + name);
		String md5Path = FirmwarePaths.firmwareDir + File.separator + device + File.separator + "md5.txt";
		File md5File = new File(md5Path);
		if (!md5File.exists()) {
			return false;
		}

		byte[] data = FirmwareFileUtils.readFileBytes(md5Path);

		String text = null;
		try {
			text = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}

		if (StringUtils.isBlank(text)) {
			return false;
		}

		String dataFilePath = FirmwarePaths.firmwareDir + File.separator + device + File.separator + name;
		File dataFile = new File(dataFilePath);
		if (!dataFile.exists()) {
			return false;
		}

		String md5 = Md5Utils.md5OfFile(dataFile);
		if (StringUtils.isBlank(md5)) {
			return false;
		}

		String[] md5List = text.split("\n");

		if (md5List == null || md5List.length <= 0) {
			return false;
		}
		for (String md5Item : md5List) {
			// Each md5.txt line is "<hash>  <name>" with two spaces. A line without that separator
			// makes pairs[1] throw ArrayIndexOutOfBoundsException.
			String[] pairs = md5Item.split("  ");
			String m = pairs[0];
			String fn = pairs[1];
			// Lines are checked in order: a matching hash on any line accepts the file, even under
			// another name. A line naming this file with a different hash deletes it and rejects
			// it.
			if (md5.equals(m)) {
				return true;
			}

			if (name.equals(fn)) {
				FirmwareFileUtils.deleteFile(dataFile);
				return false;
			}
		}

		// a file not listed in md5.txt is accepted
		return true;
	}

	/**
	 * The whole update runs under fileLock so it cannot interleave with the record read in
	 * resumeDownloads. If verification fails, the record is left as it was and the key is retried
	 * on a later pass.
	 */
	private void finishDownload(String fileName, String device) {
		synchronized (FirmwareFileUtils.fileLock) {
			try {
				Logger2.e("FIRMWARE-UPDATE", "开始校验文件");
				if (FirmwareDownloadService.verifyFirmware(fileName, device)) {
					Logger2.e("FIRMWARE-UPDATE", "文件校验正确");
					String downloadRecord = FirmwarePaths.firmwareDir + File.separator + device + File.separator + "downloadrecord.txt";
					byte[] data = FirmwareFileUtils.readFileBytes(downloadRecord);
					String text = new String(data, "UTF-8");
					if (StringUtils.isBlank(text)) {
						return;
					}

					JSONObject json = new JSONObject(text);
					// The record key must equal the fileName passed to onFinish, or nothing is
					// removed.
					json.remove(fileName);

					// Any remaining entry for this device means downloads are still pending, so
					// productinfo.txt is left alone.
					boolean exist = false;
					Iterator it = json.keys();
					while (it.hasNext()) {
						String key = (String) it.next();
						String val = json.getString(key);
						if (val.equals(device)) {
							exist = true;
							break;
						}
					}
					// The record is written back before the pending check, so the removal persists
					// in both cases.
					FirmwareFileUtils.writeFile(json.toString(), downloadRecord);

					if (exist)
						return;

					String productInfoPath = FirmwarePaths.firmwareDir + File.separator + device + File.separator + "productinfo.txt";
					if (StringUtils.isBlank(productInfoPath))
						return;

					byte[] infoData = FirmwareFileUtils.readFileBytes(productInfoPath);
					String infoText = new String(infoData, "UTF-8");
					if (StringUtils.isBlank(infoText))
						return;

					json = new JSONObject(infoText);
					// Other fields of productinfo.txt are kept; only "finish" is added or
					// replaced.
					json.put("finish", "YES");

					FirmwareFileUtils.writeFile(json.toString(), productInfoPath);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The thread is not interrupted, so it exits only after its current sleep ends, which can
		// take up to about 20 s.
		running = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}
}
