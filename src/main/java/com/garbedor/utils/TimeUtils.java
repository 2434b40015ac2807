/*
 * Formats the current time, or a file's modified time, into the strings the app uses for file
 * names, display, year and month, and computes an age in whole years from a birth date. Each call
 * builds its own SimpleDateFormat, so no formatter is shared between threads.
 */
package com.garbedor.utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** 以当前时间命名的照片文件名 */
	public static String imageName() {
		// Gives names like IMG_20170513_142530123.jpg; the milliseconds make two photos taken in
		// the same second differ.
		return "IMG_" + format("yyyyMMdd_HHmmssSSS", new Date()) + ".jpg";
	}

	/** 以当前时间命名的视频文件名 */
	public static String videoName() {
		return "VID_" + format("yyyyMMdd_HHmmssSSS", new Date()) + ".mp4";
	}

	/** 事故包的时间，也用作本地目录名 */
	public static String shengdao2() {
		// Fourteen digits with no separators, so it works as a directory name; two calls in the
		// same second return the same value.
		return format("yyyyMMddHHmmss", new Date());
	}

	public static String getNormalDataTime2() {
		return format("yyyy-MM-dd HH:mm:ss", new Date());
	}

	public static String getNormalDataTime3() {
		return format("yyyy-MM-dd HH:mm", new Date());
	}

	public static String getYear() {
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
	}

	public static String getMonth() {
		// Calendar.MONTH counts from 0, hence the +1, so May gives "5" with no leading zero.
		return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
	}

	/** 文件最后修改时间 */
	public static String getLastDateTime(String path) {
		// lastModified is 0 for a missing file, which formats as the epoch in the local time zone.
		return format("yyyy-MM-dd HH:mm", new Date(new File(path).lastModified()));
	}

	/** 由出生日期(yyyy-MM-dd)算出周岁 */
	public static String age(String birthday) {
		Calendar birth = Calendar.getInstance();
		try {
			birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birthday));
		} catch (ParseException e) {
			// A birthday that cannot be parsed as yyyy-MM-dd gives an empty string.
			return "";
		}
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// Subtracts one if this year's birthday has not come yet: someone born 2000-06-15 is 16 on
		// 2017-06-14 and 17 on 2017-06-15.
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
						&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return String.valueOf(age);
	}
}
