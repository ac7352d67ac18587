package com.core.net.http.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a form POST with HttpURLConnection.
 */
public class HttpRequest {
	private String defaultContentEncoding = "utf-8";

	/**
	 * The charset of the form body and of a response that names none.
	 */
	public void setDefaultContentEncoding(String defaultContentEncoding) {
		this.defaultContentEncoding = defaultContentEncoding;
	}

	/**
	 * POSTs params URL-encoded as a form, with the request headers in propertys (none when null).
	 */
	public HttpResponse sendPost(String url, Map<String, String> params, Map<String, String> propertys) throws IOException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), defaultContentEncoding)).append('=')
						.append(URLEncoder.encode(entry.getValue(), defaultContentEncoding));
			}
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + defaultContentEncoding);
			if (propertys != null) {
				for (Map.Entry<String, String> entry : propertys.entrySet()) {
					connection.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(defaultContentEncoding));
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				in.transferTo(content);
				return new HttpResponse(content.toString(responseEncoding(connection.getContentType())));
			}
		} finally {
			connection.disconnect();
		}
	}

	private String responseEncoding(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring("charset=".length());
				}
			}
		}
		return defaultContentEncoding;
	}
}
