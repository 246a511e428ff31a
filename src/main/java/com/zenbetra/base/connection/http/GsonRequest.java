/*
 * Volley request that collects headers and form fields, then decodes the reply body into classType
 * with Gson and passes the object to the listener. Volley reads getHeaders and getParams when it
 * sends the request, so addHeaders and addBody must be called before the request is added to the
 * queue.
 */
package com.zenbetra.base.connection.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request whose JSON reply is turned into classType with Gson. Bodies added with addBody
 * are sent as the form fields of a POST.
 */
public class GsonRequest<T> extends Request<T> {
	/**
	 * One Gson per request, used only in parseNetworkResponse.
	 */
	private final Gson gson = new Gson();
	private final Type classType;
	private final Response.Listener<T> listener;
	/**
	 * Handed out as is by getHeaders, so Volley sends exactly what addHeaders collected; a
	 * repeated key keeps the last value.
	 */
	private final Map<String, String> headers = new HashMap<String, String>();
	/**
	 * Handed out by getParams; Volley form-encodes these into the body only for methods that carry
	 * one, such as POST.
	 */
	private final Map<String, String> body = new HashMap<String, String>();

	public GsonRequest(String url, Type classType, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		// A GET sends no body, so anything passed to addBody is ignored.
		this(Method.GET, url, classType, listener, errorListener);
	}

	public GsonRequest(int method, String url, Type classType, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.classType = classType;
		this.listener = listener;
	}

	public void addHeaders(Map<String, String> headers) {
		this.headers.putAll(headers);
	}

	public void addBody(String key, String value) {
		body.put(key, value);
	}

	public void addBody(Map<String, String> body) {
		this.body.putAll(body);
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	protected Map<String, String> getParams() {
		return body;
	}

	protected String getRealString(byte[] data) {
		return new String(data, Charset.forName("UTF-8"));
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// Bytes are read as UTF-8 whatever charset the headers name; a body that is not valid
			// JSON for classType becomes a ParseError, which goes to the error listener.
			T result = gson.fromJson(getRealString(response.data), classType);
			// The cache entry is built from the reply headers, so Volley's cache follows the
			// server's caching rules.
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// Volley calls this on its delivery thread, which is the main thread by default.
		listener.onResponse(response);
	}
}
