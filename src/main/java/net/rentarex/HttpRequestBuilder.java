/*
 * Fluent builder that assembles an OkHttp Request from a URL, an optional method and body,
 * headers, cache control, a client and a RequestTag, then runs it. sendBody enqueues the request
 * and parses into the callback's type argument, while execute parses synchronously into a given
 * class. prepare and prepareFor wrap the request in a ParsedObservable, and observe and
 * observeAsync subscribe on the io scheduler and deliver on the Android main thread. Each run
 * calls buildRequest anew, so setters affect only later runs.
 */
package net.rentarex;

import callback.RequestCallback;
import app.http.HttpCall;
import app.http.ParsedObservable;
import app.http.ParsedRequest;
import app.parser.ResponseParser;
import app.reflect.TypeUtils;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import requestconfig.RequestTag;
import utils.AppUtils2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 网络请求类
 */
public class HttpRequestBuilder {
	protected OkHttpClient client;
	protected RequestTag tag;
	// 请求url
	private final String url;
	// 方法
	private String method;
	// 请求体
	private String body;
	// 类型
	private MediaType mediaType;
	// 头
	private final Headers.Builder headers;
	private CacheControl cacheControl;

	public HttpRequestBuilder(String url, String method) {
		this.url = url;
		this.method = method;
		this.body = "";
		this.headers = new Headers.Builder();
		// Starts as JSON with an empty body, which buildBody turns into no body at all.
		setMediaType(JsonUtils.JSON_MEDIA_TYPE);
	}

	public static HttpRequestBuilder forUrl(String url) {
		// Leaves the method unset so getMethod chooses GET or POST from the body.
		return create(url, null);
	}

	public static HttpRequestBuilder create(String url, String method) {
		return new HttpRequestBuilder(url, method);
	}

	private RequestBody buildBody() {
		// An empty body becomes a null RequestBody, which OkHttp accepts only for methods that
		// take no body, such as GET.
		return AppUtils2.isEmpty(getBody()) ? null : RequestBody.create(getBody(), mediaType);
	}

	public HttpRequestBuilder addHeader(String name, String value) {
		headers.add(name, value);
		return this;
	}

	public final void sendBody(RequestCallback callback) {
		HttpCall httpCall = new HttpCall(buildRequest());
		// The parse target type is derived from the callback's class through
		// TypeUtils.getTypeArgument.
		Type type = TypeUtils.getTypeArgument(callback.getClass());
		ResponseParser.TypeResponseParser typeResponseParser = new ResponseParser.TypeResponseParser(type);
		ParsedRequest parsedRequest = new ParsedRequest(httpCall, typeResponseParser);
		parsedRequest.enqueue(callback);
	}

	public final Object execute(Class clz) throws IOException {
		HttpCall httpCall = new HttpCall(buildRequest());
		ParsedRequest parsedRequest = new ParsedRequest(httpCall, new ResponseParser.TypeResponseParser(clz));
		return parsedRequest.parse();
	}

	/**
	 * 设置请求体
	 */
	public HttpRequestBuilder setBody(String body) {
		this.body = body;
		return this;
	}

	protected final Request buildRequest() {
		// The builder, client and RequestTag are attached as typed tags, so code holding only the
		// Request can recover them.
		Request.Builder builder = new Request.Builder()
				.url(getUrl())
				.method(getMethod(), buildBody())
				.headers(getHeaders())
				.tag(RequestTag.class, getTag())
				.tag(HttpRequestBuilder.class, this)
				.tag(OkHttpClient.class, getClient());
		// Applied after the headers, so a CacheControl set here takes the Cache-Control header
		// over one added through disableCache.
		if (cacheControl != null) {
			builder.cacheControl(cacheControl);
		}
		return builder.build();
	}

	public HttpRequestBuilder setCacheControl(CacheControl cacheControl) {
		this.cacheControl = cacheControl;
		return this;
	}

	protected String getBody() {
		return body;
	}

	protected OkHttpClient getClient() {
		return client;
	}

	protected RequestTag getTag() {
		return tag;
	}

	protected Headers getHeaders() {
		return headers.build();
	}

	public final String getMethod() {
		// The choice is stored once made: a non-empty body gives POST, otherwise GET. A later
		// setBody does not change it.
		if (AppUtils2.isEmpty(method)) {
			method = AppUtils2.isEmpty(getBody()) ? "GET" : "POST";
		}
		return method;
	}

	public final String getUrl() {
		return url;
	}

	public HttpRequestBuilder setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
		return this;
	}

	public HttpRequestBuilder disableCache() {
		addHeader("Cache-Control", "no-store");
		return this;
	}

	public HttpRequestBuilder setClient(OkHttpClient client) {
		this.client = client;
		return this;
	}

	public HttpRequestBuilder setTag(RequestTag tag) {
		this.tag = tag;
		return this;
	}

	public final ParsedObservable prepare(Class clazz) {
		return prepareFor(new ResponseParser.TypeResponseParser(clazz));
	}

	public final ParsedObservable prepareFor(ResponseParser parser) {
		HttpCall httpCall = new HttpCall(buildRequest());
		return new ParsedObservable(httpCall, parser);
	}

	public final Observable observe(Class clz) {
		return observeAsync(new ResponseParser.TypeResponseParser(clz));
	}

	public final Observable observeAsync(ResponseParser parser) {
		return prepareFor(parser).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}

}
