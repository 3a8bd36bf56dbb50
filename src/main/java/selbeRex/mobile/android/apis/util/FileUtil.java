/*
 * Static helpers for storage paths and files. getSdPath picks the storage root that the download
 * and log code build on. getFileNameFromUrl, getFileUrl and getFileNameArray split a
 * slash-separated path into directory, name, and base plus extension, and the downloader uses them
 * to build encoded URLs. The rest wrap File existence, delete and length calls, and StatFs.
 */
package selbeRex.mobile.android.apis.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/** 
 * 文件处理工具类 
 */  
public class FileUtil {
	private static String EMMC_PATH = "mnt/emmc";
	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dirName
	 */
	public static boolean mkdir(String dirName) {
		// sdPath already ends in '/', so dirName is joined with no separator. mkdirs returns false
		// if the folder already exists.
		boolean bok = false;
		String sdPath = getSdPath();
		if (sdPath != null) {
			File dir = new File(sdPath + dirName);
			bok = dir.mkdirs();
		}
		return bok;
	}

	
	/**
	 * 从路径中获取文件名
	 * 
	 * @param url
	 * @return
	 */
	public static String getFileNameFromUrl(String url) {
		// 通过 ‘/’ 判断文件名
		String filename=null;
		if (url == null) {
			return null;
		}
		// This name is used when there is no '/' after the first character. "a.jpg" and "/a.jpg"
		// both get the timestamp name, while "img/a.jpg" gives "a.jpg".
		filename = new Long(System.currentTimeMillis()).toString() + ".X";
		int index = url.lastIndexOf("/");
		if (index > 0) {
			filename = url.substring(index + 1);
			if (filename.trim().length() > 0) {
			}
		}
		return filename;
	}

	
	/**
	 * 从路径中获取目录
	 * 
	 * @param url
	 * @return
	 */
	public static String getFileUrl(String url) {
		String filename = "";
		// The result keeps the trailing '/', so "img/a.jpg" gives "img/" and "a.jpg" gives "".
		int index = url.lastIndexOf("/");
		if (index >= 0) {
			filename = url.substring(0, index + 1);
			if (filename.trim().length() > 0) {
			}
		}
		return filename;
	}

	
	/**
	 * 从文件名中获取文件名称与后缀（拼缀地址）
	 * 
	 * @param fileName
	 * @return
	 */
	public static String[] getFileNameArray(String fileName) {
		String fname = getFileNameFromUrl(fileName);
		if (fname == null) {
			return null;
		}
		int index = fname.lastIndexOf(".");
		String[] sArt = new String[2];
		// With index > 0, a leading dot belongs to the name, so ".log" leaves both parts null.
		// "a.b.jpg" splits at the last dot into "a.b" and "jpg".
		if (index > 0) {
			sArt[0] = fname.substring(0, index);
			sArt[1] = fname.substring(index + 1);
			System.out.println(sArt[0]+"===="+sArt[1]);
		}
		return sArt;
	}

	/**
	 * 文件是否存在
	 * 
	 * @param fileStr
	 */
	public static boolean fileExists(String fileStr) {
		boolean bok = false;
		if (fileStr != null) {
			File file = new File(fileStr);
			bok = file.exists();
		}
		return bok;
	}

	/**
	 * 删除文件
	 * 
	 * @param fileStr
	 */
	public static boolean deleteFile(String fileStr) {
		boolean bok = false;
		if (fileStr != null) {
			File file = new File(fileStr);
			bok = file.delete();
		}
		return bok;
	}

	
	/**
	 * 获取文件大小
	 * 
	 * @param path
	 * @return
	 */
	public static long fileSize(String path) {
		
		// Returns 0 for a null path or a missing file.
		long size = 0;
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				size = file.length();
			}
		}
		return size;
	}

	

	

	// 为SD卡上创建目录路径
	public static String getSdPath() {
		String dir = null;

		// Mounted external storage comes first, and the emmc folder is the fallback. The result is
		// null when neither is available.
		if (checkSDCard()) {
			dir = Environment.getExternalStorageDirectory() + "/";
		} else if (checkSDCardEx()) {
			dir =  EMMC_PATH +"/";
		} 

		return dir;
	}
	
	// 为SD卡上创建目录路径
		public static String getInternalSDPath() {
			String dir = null;

			if (checkSDCardEx()) {
				dir =  EMMC_PATH +"/";
			} 

			return dir;
		}
	




	/**
	 * check SDCard is exist [普通模式]
	 * 
	 * @return
	 */
	public static boolean checkSDCard() {
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 *  check SDCard is exist [exterior mode]
	 * 
	 * @return
	 */
	public static boolean checkSDCardEx() {
		// This is a relative path, so it is resolved against the process working directory.
		File file = new File(EMMC_PATH);
	
			return file.exists();
		
	}

	/**
	 * 获取 sdcard 的剩余容量大小
	 * 
	 * @return
	 */
	public static long getFreeSize(String filePath) {
		StatFs statfs = new StatFs(filePath);

		// Block count times block size is taken as a long, then divided down to whole megabytes.
		// For example, 1000 blocks of 4096 bytes is 4,096,000 bytes, which truncates to 3.
		long nAvailaBlock = statfs.getAvailableBlocks();

		long nBlocSize = statfs.getBlockSize();
		// 计算 SD 卡的剩余空间大小，并且以兆为单位
		long nSDFreeSize = nAvailaBlock * nBlocSize / 1024 / 1024;

		return nSDFreeSize;
	}

}
