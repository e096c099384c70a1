package com.evtelor.common;

import com.norsaren.utils.EncryptUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Multipart upload of one file with form fields, for the avatar (updateUser.do).
 */
public class FileUpload1 {
	private static final String BOUNDARY = "----evtelor" + System.currentTimeMillis();
	private static final String CRLF = "\r\n";
	/** The head picture address of the last successful upload. */
	public static String picurl;

	/**
	 * Sends the fields as plain text and the file under fileFormName (named newFileName, or the file's own name).
	 * The reply {"data": encoded JSON} is decoded; returns its "msg" (1 is success, and then
	 * picurl is its "headUrl"), or -1 when the reply holds no result.
	 */
	public static int uploadForm(Map<String, String> params, String fileFormName, File file,
			String newFileName, String urlStr) throws IOException {
		String fileName = newFileName == null ? file.getName() : newFileName;
		HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
		conn.setConnectTimeout(20 * 1000);
		conn.setReadTimeout(30 * 1000);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		try {
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					String value = entry.getValue();
					out.write(("--" + BOUNDARY + CRLF
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + CRLF + CRLF
							+ (value == null ? "" : value) + CRLF).getBytes("utf-8"));
				}
			}
			out.write(("--" + BOUNDARY + CRLF
					+ "Content-Disposition: form-data; name=\"" + fileFormName + "\"; filename=\"" + fileName + "\"" + CRLF
					+ "Content-Type: image/jpeg" + CRLF + CRLF).getBytes("utf-8"));
			byte[] buf = new byte[4096];
			int n;
			InputStream in = new FileInputStream(file);
			try {
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.write((CRLF + "--" + BOUNDARY + "--" + CRLF).getBytes("utf-8"));
			out.close();

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("upload answered HTTP " + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			return parseReply(bos.toString("utf-8"));
		} finally {
			conn.disconnect();
		}
	}

	private static int parseReply(String reply) {
		try {
			String json = EncryptUtils.getInstance().decryptUrlParam2(new JSONObject(reply).optString("data"));
			if (json == null || json.isEmpty()) {
				return -1;
			}
			JSONObject jo = new JSONObject(json);
			int msg = jo.optInt("msg", -1);
			if (msg == 1) {
				picurl = jo.optString("headUrl", null);
			}
			return msg;
		} catch (JSONException e) {
			L.e("FileUpload1", "bad reply " + reply + ": " + e);
			return -1;
		}
	}
}
