package com.privovex.onepurse.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.Server;

public class CommonUtilTest {

	private static JSONObject get(int port, HashMap<String, String> params, String md5) throws Exception {
		StringBuilder q = new StringBuilder();
		for (String k : params.keySet()) q.append(k).append('=').append(params.get(k)).append('&');
		URL url = new URL("http://127.0.0.1:" + port + "/api/getVersionInfo?" + q + "MD5=" + md5);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void serverAcceptsTheAppsSignatureAndRefusesAWrongOne() throws Exception {
		Server server = new Server();
		int port = server.start(0);
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("source", "YOUR_SOURCE_ID");
			map.put("version", "1.9.2");
			map.put("timespan", String.valueOf(System.currentTimeMillis() / 1000));
			String md5 = CommonUtil.Md5(CommonUtil.getSnString(map));
			assertEquals(1, get(port, map, md5).getInt("success"));

			map.put("version", "1.9.3");
			JSONObject refused = get(port, map, md5);
			assertEquals(0, refused.getInt("success"));
			assertEquals("签名错误", refused.getString("message"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void checksOnGoodAndBadInput() {
		assertTrue(CommonUtil.isMobileNO("13800138000"));
		assertFalse(CommonUtil.isMobileNO("12800138000"));
		assertFalse(CommonUtil.isMobileNO("1380013800"));

		assertTrue(CommonUtil.isCertificate("11010519491231002X"));
		assertFalse(CommonUtil.isCertificate("110105194912310021"));
		assertTrue(CommonUtil.isCertificate("110105491231002"));

		assertTrue(CommonUtil.isCard("6225880137005678"));
		assertFalse(CommonUtil.isCard("62258801370"));
		assertFalse(CommonUtil.isCard("6225abcd37005678"));

		assertTrue(CommonUtil.isValidCode("123456"));
		assertFalse(CommonUtil.isValidCode("12a4"));

		assertTrue(CommonUtil.checkEmail("user@example.com"));
		assertFalse(CommonUtil.checkEmail("user@"));
	}
}
