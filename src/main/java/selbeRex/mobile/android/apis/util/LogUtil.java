/*
 * Appends timestamped lines to a log file under crash/syslog/ in the storage root from
 * FileUtil.getSdPath. When no name is given, the file is named by the current date. deleteLog
 * returns a File for a named log, or null when there is no storage root.
 */
package selbeRex.mobile.android.apis.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogUtil {

	public static void writeLog(String text,String fileName) {
		//默认使用当前日期作为文件名
		if(fileName == null || fileName.equals("null")){
			// A null name, or the text "null", falls back to one file per day, so all calls on the
			// same day share it.
			fileName = DateUtil.getFormatTime("yyyy-MM-dd")+".log";
		}

		
		// SD卡可以用
		if (FileUtil.checkSDCard() || FileUtil.checkSDCardEx()) {
			String sdPath = FileUtil.getSdPath();

			if (sdPath != null) {
				// crash/syslog/
				String crashPath = sdPath + "crash/syslog/";

				File file = new File(crashPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				//内容使用当前时间
				String etext = DateUtil.getFormatTime("yyyy-MM-dd HH:mm:ss");
				
				// The timestamp is joined to the text with no separator, and CRLF ends the line.
				text = etext+text+"\r\n";

				File f = new File(crashPath + fileName);// 在指定的文件夹中创建文件
				FileOutputStream fos = null;
				try {
					// true opens the file in append mode, so earlier lines are kept.
					fos = new FileOutputStream(f,true);

					byte[] buf = text.getBytes();

					fos.write(buf);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	

	/**
	 * 获取磁盘下指定日志文件
	 * @param filename
	 * @return
	 *
	 */
	public static File deleteLog(String filename){
		// Builds the path crash/syslog/<name>.log, adding ".log" to the name.
		String sdPath = FileUtil.getSdPath();
		String deleteLogs = null;
		if (sdPath != null) {
			deleteLogs =sdPath+ "crash/syslog/"+filename+".log"; 
			return new File(deleteLogs);
		} 
		return null;
	}
}
