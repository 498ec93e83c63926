/*
 * Static helpers with no shared state: request signing (a sorted key=value string, then MD5),
 * BigDecimal formatting of money and rates, regex checks of user input, and one signed GET. That
 * GET fetches an offline bill and hands the parsed bean to a Handler.
 */
package com.privovex.onepurse.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privovex.onepurse.bean.JiYiBiNewBean;
import com.privovex.onepurse.view.MyProgressDialog;

/**
 * 公共工具：请求签名、数字格式、输入校验、线下账单详情。
 */
public class CommonUtil {

	/**
	 * 待签名串：参数按 key 升序排列，拼成 k1=v1&k2=v2...（值取原文，不做 URL 编码）。
	 * 请求里的 MD5 参数 = Md5(getSnString(参数))。
	 */
	public static String getSnString(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		// The TreeMap copy sorts keys in case-sensitive String order, so {token=a, id=3} gives
		// id=3&token=a whatever the input order; a null value is appended as the word null.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(map).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	/** 32 位小写十六进制 MD5（UTF-8 字节） */
	public static String Md5(String str) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] b = md.digest(str.getBytes(Charset.forName("UTF-8")));
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			// Masking with 0xff keeps negative bytes positive, and %02x pads each byte to two
			// digits, so 16 bytes give 32 characters.
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** 四舍五入到两位小数 */
	public static double getTwoPoint(double d) {
		// Going through Double.toString keeps the decimal that was printed: 2.675 rounds to 2.68,
		// whereas the raw double's binary value lies just below 2.675.
		return new BigDecimal(Double.toString(d)).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/** 固定两位小数的文字，如 12.5 → "12.50" */
	public static String getTwoPointDoubleNum(double d) {
		return new BigDecimal(Double.toString(d)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** 最多两位小数，去掉末尾的 0 和多余的小数点，如 1000.0 → "1000"，12.50 → "12.5" */
	public static String getNoZeroString(double d) {
		BigDecimal b = new BigDecimal(Double.toString(d)).setScale(2, RoundingMode.HALF_UP);
		// Zero is answered directly as 0. Otherwise toPlainString prints 1000.00, stripped to
		// 1E+3, as 1000.
		return b.signum() == 0 ? "0" : b.stripTrailingZeros().toPlainString();
	}

	/** 利率文字：整数不带小数点（8.0 → "8"），否则最多两位小数 */
	public static String getNoPointRate(double rate) {
		return getNoZeroString(rate);
	}

	/** 手机号：1 开头，第二位 3-9，共 11 位 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}

	/** 银行卡号：16-19 位数字 */
	public static boolean isCard(String cardNo) {
		return cardNo != null && cardNo.matches("\\d{16,19}");
	}

	/** 身份证号：15 位数字，或 18 位且末位校验码正确 */
	public static boolean isCertificate(String id) {
		if (id == null) {
			return false;
		}
		if (id.matches("\\d{15}")) {
			return true;
		}
		if (!id.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		int[] w = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Each of the first 17 digits is multiplied by its weight. sum % 11 indexes
			// 10X98765432, so remainder 0 expects 1 and remainder 2 expects X, compared
			// case-insensitively.
			sum += (id.charAt(i) - '0') * w[i];
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	/** 短信验证码：4-6 位数字 */
	public static boolean isValidCode(String code) {
		return code != null && code.matches("\\d{4,6}");
	}

	public static boolean checkEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 取线下账单（记一笔）详情：data 解析成 JiYiBiNewBean 后作为 Message.obj 发给 handler。
	 */
	public static void getOfflineBillByID(final Context context, final MyProgressDialog progressDialog,
			final Handler handler, String token, String source, int orderId, String versionName) {
		// 16000 is the HttpUtils timeout in milliseconds; with cache expiry 0 and no retries, each
		// call gets no cached reply and no second attempt.
		HttpUtils httpUtils = new HttpUtils(16000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.configRequestRetryCount(0);
		// Seconds, placed both in the signed map and in the query string, so the two carry the
		// same value.
		long timeSpan = System.currentTimeMillis() / 1000;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("id", String.valueOf(orderId));
		map.put("source", source);
		map.put("version", versionName);
		map.put("timespan", String.valueOf(timeSpan));
		String md5 = "";
		try {
			// The signature covers the raw token; only the copy put into the URL is encoded
			// afterwards. If either step throws, md5 stays empty and the request is still sent.
			md5 = Md5(getSnString(map));
			token = URLEncoder.encode(token, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "https://api.billing.example/api/getOfflineBillByID?" + "token=" + token + "&source=" + source
				+ "&id=" + orderId + "&version=" + versionName + "&timespan=" + timeSpan + "&MD5=" + md5;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(context, "系统忙请重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String result = responseInfo.result;
				// The dialog is already dismissed, so an empty body ends with no toast.
				if (TextUtils.isEmpty(result)) {
					return;
				}
				try {
					JSONObject jb = new JSONObject(result);
					// optInt gives 0 when success is missing or not a number, so such replies
					// count as failures and show the server's message.
					if (jb.optInt("success") == 0) {
						Toast.makeText(context, jb.optString("message"), Toast.LENGTH_SHORT).show();
						return;
					}
					// Message.obtain leaves what at 0, so the bean in obj is the only payload.
					Message message = Message.obtain();
					message.obj = new Gson().fromJson(jb.getJSONObject("data").toString(), JiYiBiNewBean.class);
					handler.sendMessage(message);
				} catch (Exception e) {
					Toast.makeText(context, "json 解析出错", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
