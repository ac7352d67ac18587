package com.core.net.http.request;

/**
 * The answer of an HttpRequest.
 */
public class HttpResponse {
	private String content;

	public HttpResponse(String content) {
		this.content = content;
	}

	/** the response body as text */
	public String getContent() {
		return content;
	}
}
