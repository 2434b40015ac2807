/*
 * Volley request that POSTs string parameters as a form and parses the response body as a
 * JSONObject. Volley takes the body from getParams, runs parseNetworkResponse off the main thread,
 * then hands the parsed object to deliverResponse. A relative url starting with "/" is prefixed
 * with SERVER.
 */
package com.garbedor.utils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * 表单方式提交的POST请求，返回JSON
 */
public class NormalPostRequest extends Request<JSONObject> {

	public static final String SERVER = "http://www.app-server.example";

	private Response.Listener<JSONObject> mListener;
	private Map<String, String> mParams;

	public NormalPostRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		// "/user/login" becomes SERVER followed by "/user/login"; an absolute url is used as
		// given.
		super(Method.POST, url.startsWith("/") ? SERVER + url : url, errorListener);
		mListener = listener;
		mParams = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley form-encodes this map into the request body.
		return mParams;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The body is decoded as UTF-8 whatever the response's charset header says.
			String json = new String(response.data, "UTF-8");
			// Text that is not a JSON object throws, becomes a ParseError below and reaches the
			// error listener instead of mListener.
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}
}
