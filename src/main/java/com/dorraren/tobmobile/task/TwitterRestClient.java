/*
 * Static wrapper around one shared AsyncHttpClient from the loopj library. Each method resolves
 * its url through getAbsoluteUrl and hands the response handler to the library, which runs the
 * request asynchronously. The methods ending in 2 send RequestParams (a query string for GET, a
 * form body for POST and PUT). post and put send a ready HttpEntity marked application/json, such
 * as a StringEntity of Gson output. get without a url always calls the login path Constant.URL.
 */
package com.dorraren.tobmobile.task;

import android.content.Context;

import com.dorraren.tobmobile.utils.CommonUtils;
import com.dorraren.tobmobile.utils.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;

/**
 * 所有接口请求都经过这里，相对地址挂在 Constant.BASE_URL 下
 */
public class TwitterRestClient {
	/**
	 * Content type sent with every entity-based request.
	 */
	private static final String JSON = "application/json";
	/**
	 * One client for the whole process, shared by every request.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(Constant.URL), params, responseHandler);
	}

	public static void get2(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(Context context, String url, HttpEntity entity, AsyncHttpResponseHandler responseHandler) {
		client.post(context, getAbsoluteUrl(url), entity, JSON, responseHandler);
	}

	public static void post2(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(context, getAbsoluteUrl(url), params, responseHandler);
	}

	public static void put(Context context, String url, HttpEntity entity, AsyncHttpResponseHandler responseHandler) {
		client.put(context, getAbsoluteUrl(url), entity, JSON, responseHandler);
	}

	public static void put2(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.put(context, getAbsoluteUrl(url), params, responseHandler);
	}

	public static void delete(Context context, String url, AsyncHttpResponseHandler responseHandler) {
		client.delete(context, getAbsoluteUrl(url), responseHandler);
	}

	public static boolean isNetworkConnected(Context context) {
		// Delegates unchanged to CommonUtils.
		return CommonUtils.isNetWorkConnected(context);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		// Example: "login/doLogin" becomes BASE_URL + "login/doLogin". A url starting with "http",
		// including "https", is used as given, and a null url throws.
		return relativeUrl.startsWith("http") ? relativeUrl : Constant.BASE_URL + relativeUrl;
	}
}
