/*
 * Static string helpers covering several tasks: dot-segment lookup, comma-joined conversion of
 * byte and int arrays in both directions, leading and trailing whitespace extraction, conditional
 * URL encoding, weekday and version formatting, hex-pair spacing and random or unique id
 * generation. The methods are independent of each other. Several rely on isNullOrEmpty for null
 * handling. The array parsers and joiners accept and produce the same comma-separated form.
 */
package app.util;

import android.os.SystemClock;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

public abstract class StringUtils {

	/**
	 * 获取点分隔字符串中特定的段。若输入为空，则使用默认值。
	 * 
	 * @param input
	 *            点分隔字符串
	 * @param dot
	 *            段，段从 1 开始
	 * @param defaultValue
	 *            输入为空时使用的字符串
	 */
	public static final String getDotSegment(final String input, final int dot, final String defaultValue) {
		// Only input falls back to defaultValue, and input must be non-null because firstNonEmpty
		// calls isEmpty on it.
		final String tmp_input = firstNonEmpty(input, defaultValue);
		// Splits on a literal dot, so "1.2.3" gives three segments; String.split drops trailing
		// empty segments.
		final String[] arr = tmp_input.split("\\.");

		// dot is 1-based, so dot 2 returns "2" for "1.2.3"; a dot of 0 or beyond the segment count
		// throws ArrayIndexOutOfBoundsException.
		return arr[dot - 1];
	}

	/**
	 * 如果前面的字符串为空，那么返回后面的字符串，否则返回前面的字符串
	 */
	public static final String firstNonEmpty(final String first, final String second) {
		return (first.isEmpty() ? second : first);
	}

	/**
	 * 字节转换为字符串，使用半角逗号分隔
	 */
	public static String bytesToString(final byte[] data) {
		final StringBuilder sb = new StringBuilder();

		// Every element but the last gets a trailing comma, and values are masked to unsigned, so
		// {-1, 5} gives "255,5"; an empty array throws because data.length - 1 is -1.
		for (int i = 0; i < data.length - 1; i++) {
			sb.append(data[i] & 0xFF).append(',');
		}

		sb.append(data[data.length - 1] & 0xFF);

		return sb.toString();
	}

	/**
	 * 字符串转换回字节，使用指定的分隔符
	 */
	public static byte[] parseBytes(final String data, final String sSplit) {
		if (isNullOrEmpty(data)) {
			return null;
		}

		byte[] byData = null;
		// sSplit is a regular expression, not a literal separator.
		String[] sData = data.split(sSplit);

		if (sData != null && sData.length > 0) {
			byData = new byte[sData.length];

			int pos = 0;
			for (final String num : sData) {
				if (!isNullOrEmpty(num)) {
					try {
						// Values are truncated to the low byte, so "300" becomes 44; a piece that
						// is empty or not an integer leaves 0 at its position, keeping positions
						// aligned with the input.
						byData[pos] = (byte) (Integer.parseInt(num) & 0xFF);
					} catch (Exception e) {
					}
				}
				pos++;
			}
		}

		return byData;
	}

	public static String joinInts(final int[] data) {
		String sRet = "";
		try {
			// A null array throws inside the try and the empty string is returned; {1, 2, 3} gives
			// "1,2,3".
			for (int i = 0; i < data.length; i++) { 
				if (i == data.length - 1) { 
					sRet += data[i]; 
				} else {
					sRet += data[i] + ",";
				} 
			}
		} catch (Exception e) {
		}

		return sRet;
	}

	public static int[] splitInts(final String data, final String sSplit) {
		int[] intData = null;
		if (isNullOrEmpty(data)) {
			return null;
		}

		// Works like parseBytes: sSplit is a regex, and an empty or unparsable piece stays 0
		// rather than shifting later values.
		String[] sData = data.split(sSplit);
		if (sData != null && sData.length > 0) {
			intData = new int[sData.length];

			int pos = 0;
			for (final String num : sData) {
				if (!isNullOrEmpty(num)) {
					try {
						intData[pos] = Integer.parseInt(num);
					} catch (Exception e) {

					}
				}

				pos++;
			}
		}

		return intData;
	}

	/**
	 * 获取 trim 之后的内容在原字符串中最后一次出现之前的部分，即前导空白。
	 */
	public static final String substringBeforeTrim(final String input) {
		// For "  ab  " trim gives "ab" at index 2, so the result is "  "; for an all-blank string
		// trim is empty, lastIndexOf returns the length, and the whole input comes back.
		return input.substring(0, input.lastIndexOf(input.trim()));
	}

	/**
	 * 获取 trim 之后的内容在原字符串中最后一次出现之后的部分，即尾部空白。
	 */
	public static final String substringAfterTrim(final String input) {
		if (input.isEmpty()) {
			return "";
		}

		// For "  ab  " the substring starts at 2 + 2 = 4 and returns "  "; an all-blank string
		// yields an empty result.
		return input.substring(input.lastIndexOf(input.trim()) + input.trim().length());
	}

	/**
	 * 如果字符串需要转码，那么就转码
	 */
	public static final String urlEncodeIfNeeded(final String input) {
		if (input == null) {
			return "null";
		}

		// 去掉换行符
		final String sInput = input.replace("\n", "");

		final int length = sInput.length();

		for (int i = 0; i < length; i++) {
			char c = sInput.charAt(i);

			// Any control or non-ASCII character, meaning anything outside 0x20 to 0x7E, causes
			// the whole string to be encoded, not just that character; otherwise the input is
			// returned with only its newlines removed.
			if (c <= '\u001f' || c >= '\u007f') {
				// 需要转义吧
				try {
					return URLEncoder.encode(sInput, "UTF-8");
				} catch (Exception e) {
					return "error";
				}
			} else {
				continue;
			}
		}

		return sInput;
	}

	/**
	 * 根据时间获取星期几的名称
	 */
	public static final String getWeekdayName(final Date date) {
		final String[] days = new String[] { "Sun.", "Mon.", "Tues.", "Wed.", "Thur.", "Fri.", "Sat." };

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one maps it onto
		// array indexes 0 to 6.
		int day = cal.get(Calendar.DAY_OF_WEEK);
		day = day - 1;
		if (day < 0)
			day = 0;

		return days[day];
	}

	/**
	 * 将三位数字的版本号格式化为 "x.y.z"
	 */
	public static String formatVersion(final int version) {
		String ver = "0.0.0";

		try {
			// Only the last three decimal digits are used: 123 gives "1.2.3" and 1234 gives
			// "2.3.4".
			int a = version / 100 % 10;
			int b = version / 10 % 10;
			int c = version % 10;

			ver = String.format("%d.%d.%d", a, b, c);
		} catch (Exception e) {
		}

		return ver;
	}

	public static final boolean isNullOrEmpty(String data) {
		if (data == null) {
			return true;
		}

		return data.isEmpty();
	}

	public static final String randomDigits() {
		final StringBuilder sb = new StringBuilder();
		final Random rand = new Random();
		for (int i = 0; i < 6; i++) {
			// Each position is a digit from 0 to 9, so leading zeros are possible, as in "004719".
			sb.append(rand.nextInt(10));
		}

		return sb.toString();
	}

	/**
	 * 安全的比较两个值是否相等
	 * 
	 * <p>
	 * 即两个字符串都是空的，那么认为是相等的。若一个是空的，一个不是空的，就看不是空的字符串是否为空。
	 */
	public static final boolean equalsNullSafe(final String current, final String compare) {
		// 全部都不是空的
		if (current != null && compare != null) {
			return current.equals(compare);
		} else if (current != null && compare == null) {
			// When one side is null, the two match only if the other side is empty: null and ""
			// are equal, while null and "a" are not.
			return isNullOrEmpty(current);
		} else if (current == null && compare != null) {
			return isNullOrEmpty(compare);
		}

		// 都是空的
		return true;
	}

	/**
	 * 去掉空白和非法字符后，每两个字符之间用空格分隔
	 */
	public static String formatHexPairs(final String hexStr) {
	    if (hexStr.isEmpty()) {
	        return "";
	    }
	 
	    // Whitespace is removed and only digits, a to f, A to Z and '*' are kept before pairing.
	    final char[] chars = hexStr.replaceAll("\\s+", "").replaceAll("[^0-9a-fA-Z\\*]", "").toCharArray();
	 
	    StringBuilder stringBuilder = new StringBuilder();
	 
	    int i = 0;
	 
	    int len = chars.length;
	    int newLen = len;

	    // An odd length leaves the last character out of the pair loop; after the loop i equals
	    // newLen, so that character is appended alone, turning "abc1d" into "ab c1 d".
	    if (len % 2 != 0) {
	         newLen--;
	    }
	 
	    for (i = 0; i < newLen; i+=2) { 
	         stringBuilder.append(chars[i]).append(chars[i+1]).append(" ");
	    }
	 
	    if (i < chars.length) {
	         stringBuilder.append(chars[i]);
	    }
	 
	    // trim drops the space left after the final pair.
	    String result = stringBuilder.toString().trim();
	 
	    return result;
	}

	public static String generateId() {
		String sId = "";

		try {
			// A random UUID with its dashes removed, which gives 32 hexadecimal characters.
			sId = UUID.randomUUID().toString().replace("-", "");
		} catch (Exception e) {
			sId = "";
		}

		// Falls back to milliseconds since boot only when UUID generation failed and left the id
		// empty.
		if (isNullOrEmpty(sId)) {
			// 再简单处理一下好了
			sId = sId + SystemClock.elapsedRealtime();
		}

		return sId;
	}
}
