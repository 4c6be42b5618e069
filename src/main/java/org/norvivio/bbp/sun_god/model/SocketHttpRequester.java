/*
 * Sends a multipart/form-data POST: post assembles the whole body in memory from text fields and
 * FormFile parts, then streams it with a fixed length and reports only whether the status was 200.
 */
package org.norvivio.bbp.sun_god.model;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.norvivio.bbp.sun_god.utils.HttpTool;

/**
 * 以multipart/form-data方式提交表单和文件, with the session cookie of HttpTool.
 */
public class SocketHttpRequester {
	private static final String BOUNDARY = "---------------------------7da2137580612";

	/**
	 * @return true when the server answers 200
	 */
	public static boolean post(String path, Map<String, String> params, FormFile[] files) throws Exception {
		// The body is built fully first so its size is known for setFixedLengthStreamingMode;
		// memory use grows with the files sent.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			write(body, "--" + BOUNDARY + "\r\n");
			// Each text field becomes a part: "--" plus the boundary, a Content-Disposition line
			// such as name="a", a blank line, then the value and CRLF.
			write(body, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
			write(body, entry.getValue() + "\r\n");
		}
		for (FormFile file : files) {
			write(body, "--" + BOUNDARY + "\r\n");
			write(body, "Content-Disposition: form-data; name=\"" + file.getParameterName() + "\"; filename=\""
					+ file.getFile().getName() + "\"\r\n");
			write(body, "Content-Type: " + file.getContentType() + "\r\n\r\n");
			if (file.getData() != null) {
				body.write(file.getData());
			} else {
				InputStream in = new FileInputStream(file.getFile());
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					body.write(buf, 0, n);
				}
				in.close();
			}
			write(body, "\r\n");
		}
		// The closing delimiter is the boundary with "--" appended, which ends the body.
		write(body, "--" + BOUNDARY + "--\r\n");

		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		// Sends the session cookie held by HttpTool with the upload.
		conn.setRequestProperty("Cookie", HttpTool.getCookes());
		conn.setFixedLengthStreamingMode(body.size());
		OutputStream out = conn.getOutputStream();
		body.writeTo(out);
		out.close();
		// The response body is never read; any status other than 200 gives false, while connection
		// failures throw.
		int code = conn.getResponseCode();
		conn.disconnect();
		return code == HttpURLConnection.HTTP_OK;
	}

	private static void write(ByteArrayOutputStream out, String s) throws Exception {
		out.write(s.getBytes("UTF-8"));
	}
}
