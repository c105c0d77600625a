/*
 * Blocking HTTP helpers with 30-second connect and read timeouts, to be called off the main
 * thread. Neither throws: GetUrlData returns the body or "", and PostUrlData returns whether the
 * status was 200.
 */
package com.telsarel.DalianFishing.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP请求
 */
public class HttpUtil {

	/**
	 * GET请求，返回UTF-8文本，失败时返回""
	 */
	public static String GetUrlData(String url) {
		// The whole body is buffered and decoded only at the end. A multi-byte UTF-8 character
		// split across two 4096-byte reads is therefore still decoded correctly.
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			conn.disconnect();
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * POST请求，参数在URL的查询串里，返回200时为true
	 */
	public static boolean PostUrlData(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// No body is written. Opening and closing the output stream sends the POST with an
			// empty body, so the query string carries all the data.
			conn.getOutputStream().close();
			// getResponseCode throws when the connection fails, which ends in false. Any status
			// other than 200, such as 201, also gives false.
			int code = conn.getResponseCode();
			conn.disconnect();
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
