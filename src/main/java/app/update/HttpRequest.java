/*
 * Abstract base for an HTTP request: holds a settable target URL, defaults the method to POST, and
 * leaves the JSON body and the path to subclasses.
 */
package app.update;

import org.json.JSONObject;

public abstract class HttpRequest {

	protected static String methodPost = "POST";
	protected static String methodGet = "GET";

	/**
	 * 请求地址
	 */
	protected String url;
	
	protected String getMethod() {
		return  methodPost;
	}
	

	public HttpRequest(String url) {
		this.url = url;
	}
	
	

	public void setUrl(String url) {
		this.url = url;
	}



	public String getUrl() {
		return url;
	}

	/**
	 * 子类填这个
	 */
	public abstract JSONObject buildBody();

	/**
	 * 子类填值
	 */
	public abstract String getPath();

}
