package com.core.net.http.request;

import com.core.general.MD5;
import com.core.server.work.QueueWork;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 与HTTP SERVER建立连接的基本工作单位
 * 
 */
public abstract class AbstractHttpRequestWork implements QueueWork {
	/**
	 * log
	 */
	protected Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * PARAM
	 */
	protected Map<String, String> params = new HashMap<>();
	

	@Override
	public void run() {
		String content = null;
		try {
			// Sign before sending so the signature goes out with the other params. With an empty
			// or null key the params are posted unsigned.
			if (!StringUtils.isEmpty(secretKey())) {
				MD5.markSign(params, secretKey());
			}
			HttpRequest httpRequest = new HttpRequest();
			httpRequest.setDefaultContentEncoding("utf-8");
			HttpResponse response = httpRequest.sendPost(getUrl(), params, null);
			
			content = response.getContent();
			
			// The whole response body is URL-decoded as UTF-8 before receive sees it.
			receive(URLDecoder.decode(content, "utf-8"));
		} catch (Exception e) {
			// content is still null here if the failure came before a response was read.
			logger.error("http error:" + content + ", url=" + getUrl(), e);
		}
	}
	
	/**
	 * 放入参数
	 * @param key
	 * @param value
	 */
	protected void putParam(String key, String value) {
		this.params.put(key, value);
	}
	
	/**
	 * 请求密钥名称
	 * @return
	 */
	protected abstract String secretKey();

	/**
	 * 请求URL
	 * @return
	 */
	protected abstract String getUrl();
	
	/**
	 * 初始化参数
	 */
	protected abstract void init(Map<String, String> param);

	/**
	 * 接收信息
	 * @param content
	 */
	protected abstract void receive(String content);
}
