/*
 * Stateless static helpers used by display and network code. The only internal dependency is
 * getTimeFormat calling compDate to tell today and yesterday apart from older dates.
 */
package cn.rallatra.voicemail.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyMethods {
	/***
	 * 格式化timeLength
	 * 
	 * @param timeLength
	 * @return
	 */
	public static int getViewLength(int timeLength) {
		// Buckets seconds into a display width: 1–5 gives 23, 6–14 gives 73, 15–20 gives 123, and
		// above 20 gives 173. For example, 12 s falls in the second bucket.
		int viewLength = 0;
		if (timeLength <= 5 && timeLength > 0) {
			viewLength = 23;
		} else if (timeLength < 15) {
			viewLength = 73;
		} else if (timeLength <= 20) {
			viewLength = 123;
		} else if (timeLength > 20) {
			viewLength = 173;
		}
		return viewLength;
	}

	/**
	 * 时间格式化
	 * 
	 * @param receiverStr
	 * @return
	 */
	@SuppressLint("SimpleDateFormat") 
	public static String getTimeFormat(String receiverStr) {
		// Under 30 minutes ago shows whole minutes, so 12 min 40 s ago gives "12分钟前". The same
		// calendar day shows 上午 or 下午 with the 12-hour hour and a zero-padded minute, so 14:05
		// gives "下午 2:05". The previous day shows the 24-hour hour after 昨天, and older dates use
		// "M月dd日 HH:mm". An unparsable string returns an empty string.
		SimpleDateFormat receiverFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		String condition = null;
		long nowTime = System.currentTimeMillis();
		try {
			long receiverTime = receiverFormat.parse(receiverStr).getTime();
			if ((nowTime - receiverTime) < (30 * 60 * 1000)) {
				int minute = (int) ((nowTime - receiverTime) / 60 / 1000);
				condition = minute + "分钟前";
			} else if (compDate(receiverTime, nowTime, 0)) { // 当天的留言显示时间
				Calendar cal = Calendar.getInstance(Locale.CHINA);
				cal.setTimeInMillis(receiverTime);
				if (cal.get(Calendar.HOUR_OF_DAY) < 12) {
					if (cal.get(Calendar.MINUTE) < 10) {
						condition = "上午 " + cal.get(Calendar.HOUR)
								+ ":0" + cal.get(Calendar.MINUTE);
					} else {
						condition = "上午 " + cal.get(Calendar.HOUR) + ":"
								+ cal.get(Calendar.MINUTE);
					}
				} else {
					if (cal.get(Calendar.MINUTE) < 10) {
						condition = "下午 " + cal.get(Calendar.HOUR)
								+ ":0" + cal.get(Calendar.MINUTE);
					} else {
						condition = "下午 " + cal.get(Calendar.HOUR)
								+ ":" + cal.get(Calendar.MINUTE);
					}
				}
			} else if (compDate(receiverTime, nowTime, 1)) { // 前一天的留言显示时间
				Calendar cal = Calendar.getInstance(Locale.CHINA);
				cal.setTimeInMillis(receiverTime);
				if (cal.get(Calendar.MINUTE) < 10) {
					condition = "昨天 " + cal.get(Calendar.HOUR_OF_DAY)
							+ ":0" + cal.get(Calendar.MINUTE);
				} else {
					condition = "昨天 " + cal.get(Calendar.HOUR_OF_DAY)
							+ ":" + cal.get(Calendar.MINUTE);
				}
			} else {
				@SuppressLint("SimpleDateFormat") 
				SimpleDateFormat format = new SimpleDateFormat(
						"M月dd日 HH:mm");
				condition = format.format(new Date(receiverTime));
			}
		} catch (ParseException e) {
			e.printStackTrace();
			condition = "";
		}
		return condition;
	}

	/**
	 * 比较两个不同时期的时间差相差几天
	 * 
	 * @param receiverTime
	 * @param nowTime
	 * @param days
	 * @return
	 */
	private static boolean compDate(long receiverTime, long nowTime, int days)
			throws ParseException {
		boolean condition = false;
		@SuppressLint("SimpleDateFormat") 
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

		// Both times are cut to their date and parsed back to midnight, so 23:50 and 00:10 the
		// next morning count as 1 day apart. Rounding absorbs a 23- or 25-hour day across a clock
		// change.
		String oday = format.format(new Date(receiverTime));
		String nday = format.format(new Date(nowTime));
		// 按日历日相减，跨月跨年也正确
		long day = Math.round((format.parse(nday).getTime() - format.parse(oday)
				.getTime()) / (24 * 60 * 60 * 1000.0));
		if (day == days) {
			condition = true;
		}
		return condition;
	}

	/**
	 * 判断网络是否畅通
	 * 
	 * @return
	 */
	public static boolean netWorkStatus(Context context) {
		// Returns false when there is no active network; that case is checked first because
		// getActiveNetworkInfo can return null.
		boolean netStatus = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager.getActiveNetworkInfo() != null ) { // 此处要判断是否为空
				netStatus = connectivityManager.getActiveNetworkInfo().isAvailable();
		}
		return netStatus;
	}

	public static byte[] getByteContent(InputStream is) throws IOException {
		// Reads in 1024-byte chunks until read returns -1, then closes the input stream. An empty
		// stream yields a zero-length array.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (true) {
			int len = is.read(buf);
			if (len == -1) {

				break;
			}
			baos.write(buf, 0, len);
		}
		is.close();
		baos.close();
		return baos.toByteArray();
	}

	public static boolean deleteFile(String fileName) {
		// Returns true only when the path names an existing regular file and the delete succeeds;
		// directories are never removed.
		boolean flag = false;
		File file = new File(fileName);
		// 路径为文件且存在则进行删除
		if (file.isFile() && file.exists()) {
			flag = file.delete();
		}
		return flag;
	}
	/**
	 * 根据号码段返回运营商号码：联通返回10010，移动返回10086，其余返回10000
	 * @param mobile
	 * @return
	 */
	public static String getCarrierNumber(String mobile) {
		// 去掉电话前的0
		if (mobile.startsWith("0") || mobile.startsWith("+860")) {
			// Drops everything up to and including the first '0', so "013812345678" becomes
			// "13812345678".
			mobile = mobile.substring(mobile.indexOf("0") + 1,
					mobile.length());
		}
		List<String> unicom = Arrays.asList("130", "131", "132", "133",
				"156", "155", "186", "185");
		List<String> mobile_Telecom = Arrays.asList("135", "136", "137",
				"138", "139", "158", "159");
		List<String> mobile_TelecomPrf = Arrays.asList("1340", "1341",
				"1342", "1343", "1344", "1345", "1346", "1347", "1348");
		// After stripping, the number needs at least four characters, because both the three- and
		// four-character prefixes are taken before any check. A number starting "1341" matches the
		// four-character list and gives 10086, while an unlisted prefix gives 10000.
		boolean bolunicom = unicom.contains(mobile.substring(0, 3));
		boolean mobileTelecom = mobile_Telecom
				.contains(mobile.substring(0, 3));
		boolean mobileTelecomPrf = mobile_TelecomPrf.contains(mobile
				.substring(0, 4));
		if (bolunicom) {
			return "10010";
		} else if (mobileTelecom || mobileTelecomPrf) {
			return "10086";
		} else {
			return "10000";
		}
	}

}
