/*
 * Performs blocking HTTP GET requests and returns the body as a UTF-8 string, or null on any
 * failure. sendGetRequest opens and configures the connection, getResponse checks the status and
 * reads the body, and closeStream closes each stream while swallowing close errors. sendGetRequest
 * disconnects only after getResponse has returned. The calls block, so callers run them off the
 * main thread, as GameApplication does.
 */
package com.evtalix.connector.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {

	private final static String TAG = "NetworkUtil";

	/**
	 * In milliseconds, applied separately to connecting and to each read, so a slow request can
	 * take longer than 5000 ms in total; GameActivity also uses it as its maximum wait.
	 */
	public static int TIME_OUT = 5 * 1000;

	public static String sendGetRequest(String url) {
		String responseText = null;
		HttpURLConnection connection = null;
		try {
			URL mURL = new URL(url);
			connection = (HttpURLConnection) mURL.openConnection();// 创建连接
			connection.setDoInput(true);// 表示读取远程数据
			connection.setDoOutput(false);
			connection.setConnectTimeout(TIME_OUT);// 超时
			connection.setReadTimeout(TIME_OUT);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			responseText = getResponse(connection);
		} catch (Exception e) {
			e.printStackTrace();
			H5GameLog.showLogD(TAG, "onResponse Error(" + e.toString() + ") : " + url);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return responseText;
	}

	private static String getResponse(HttpURLConnection connection) {
		String responseText = null;
		String responseUrl = connection.getURL().toString();
		InputStream is = null;
		ByteArrayOutputStream bos = null;

		try {
			int responseCode = connection.getResponseCode();

			H5GameLog.showLogD("HttpURLConnection responseCode : " + responseCode);

			// Any status other than 200, including other 2xx codes, gives null without reading the
			// body.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				H5GameLog.showLogE(TAG, "onResponse Code(" + responseCode + ") : " + responseUrl);
				return responseText;
			} else {
				H5GameLog.showLogI(TAG, "onResponse Code(" + responseCode + ") : " + responseUrl);
			}
			is = connection.getInputStream();
			bos = new ByteArrayOutputStream();
			byte[] buffers = new byte[1024];
			int len = 0;
			// read returns -1 at end of stream, and with a 1024-byte buffer it never returns 0, so
			// the loop ends only after the whole body has been copied.
			while ((len = is.read(buffers)) > 0) {
				bos.write(buffers, 0, len);
			}
			byte[] responseBytes = bos.toByteArray();
			// The body is decoded as UTF-8 whatever charset the server declares.
			responseText = new String(responseBytes, "utf-8");

			H5GameLog.showLogI(TAG, "onResponse body : [" + responseText + "]");

		} catch (IOException e) {
			e.printStackTrace();
			H5GameLog.showLogE(TAG, "onResponse Error(" + e.toString() + ") : " + responseUrl);
		} finally {
			if (is != null) {
				closeStream(is);
			}

			if (bos != null) {
				closeStream(bos);
			}
		}
		return responseText;
	}

	/**
	 * Accepts null, and a failure while closing is only printed, so cleanup in a finally block
	 * never throws.
	 */
	private static void closeStream(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
