/*
 * Caches bitmaps as JPEG files in one flat folder under the app's external files directory, keyed
 * by the text after the last "/" of the image URL. A single shared instance makes sure the folder
 * exists when first created. The lookup methods map a URL to a file there and report whether it
 * exists, while saveBitmap compresses and writes it, so URLs ending in the same name share one
 * file.
 */
package com.galsaza.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.galsaza.app.WAApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import utils.AppUtils2;

public class ImageCache {
	private static ImageCache instance;
	/**
	 * Computed once when the class loads, so WAApplication.instance must already be set by then.
	 */
	private final static String cacheDir=WAApplication.instance.getExternalFilesDir(null).getAbsolutePath()+ File.separator+"LazyList";
	private ImageCache(Context ctx){
		this.ensureFile(cacheDir);
	}
	/**
	 * An empty path gives null and an existing regular file is returned as is; otherwise the path
	 * is created as directories and createNewFile is tried, with null when no new file results.
	 */
	private File ensureFile(String path){
		if(TextUtils.isEmpty(path)) 
			return null;
		File f = new File(path);
		if(f.isFile()){
			return f;
		}
		
		f.mkdirs();
		File parent = f.getParentFile();
		if(parent != null && (parent.isDirectory() || parent.mkdirs())){
			try {
				if(f.createNewFile()){
					return f;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * The Context argument matters only on the first call; later calls return the same instance.
	 */
	public static ImageCache getInstance(Context ctx){
		if(instance == null){
			instance = new ImageCache(ctx);
		}
		return instance;
	}
	
	public boolean hasCachedImage(String imgUrl){
		return AppUtils2.isNotEmpty(getExistingPath(imgUrl));
	}

	public File getCachedFile(String imgUrl){
		int idx = imgUrl.lastIndexOf("/");
		String url = imgUrl.substring(idx);
		File imgFile = new File(cacheDir, url);
		if(!imgFile.exists()){
			return null;
		}
		return imgFile;
	}

	public String getExistingPath(String imgUrl){
		int idx = imgUrl.lastIndexOf("/");
		String url = imgUrl.substring(idx);
		File imgFile = new File(cacheDir, url);
		// Returns "" rather than null when the file is absent, which hasCachedImage relies on.
		if(!imgFile.exists()) return "";

		return imgFile.getAbsolutePath();
	}
	
	public void saveBitmap(String imgUrl, Bitmap bmp){
		if(TextUtils.isEmpty(imgUrl) || bmp == null) return;
		int idx = imgUrl.lastIndexOf("/");
		String url = imgUrl.substring(idx);

		File imgFile = new File(cacheDir, url);
		if(!imgFile.exists()) this.ensureFile(cacheDir);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Always JPEG at quality 100, whatever the source format; the whole image is built in
		// memory before the file is opened.
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes); 
		try {
			FileOutputStream fo = new FileOutputStream(imgFile);
			try {
				fo.write(bytes.toByteArray());
				fo.flush();
			} finally {
				fo.close();
			}
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the path even when no file exists there yet.
	 */
	public String getFilePath(String imgUrl) {
		int idx = imgUrl.lastIndexOf("/");
		String url = imgUrl.substring(idx);
		File imgFile = new File(cacheDir, url);
		return imgFile.getAbsolutePath();
	}
}
