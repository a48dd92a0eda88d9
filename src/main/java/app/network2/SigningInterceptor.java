/*
 * Signs every outgoing OkHttp request with AWS Signature Version 4. signRequest copies the URL,
 * query parameters, method and body into an AWS DefaultRequest. The shared signer signs it with
 * the provider's current credentials, and the resulting headers are copied back onto a builder for
 * the original request. The URL is rewritten first, so the path that is sent matches the one that
 * was signed.
 */
package app.network2;

import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.http.HttpMethodName;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class SigningInterceptor implements Interceptor {
    private final AWSCredentialsProvider credentialsProvider;
    private final AWS4Signer signer;
    private final String serviceName;

    public SigningInterceptor(AWSCredentialsProvider credentialsProvider, String serviceName, String region) {
        this.credentialsProvider = credentialsProvider;
        this.serviceName = serviceName;
        // One signer, set up once with the service and region, is reused for each request.
        signer = new AWS4Signer();
        signer.setServiceName(serviceName);
        signer.setRegionName(region);
    }

    private void addHeaders(Request.Builder builder, Map<String, String> headers) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header() replaces any existing value of the same name, so the signed headers win
            // over earlier ones.
            builder.header(header.getKey(), header.getValue());
        }
    }

    private HttpUrl ensureTrailingSlash(Request.Builder builder, HttpUrl url) {
        // Is there an empty string at the end of the path segments?
        // I.e.: has our request URL been specified with a trailing slash?
        if (!url.pathSegments().get(url.pathSize() - 1).isEmpty()) {
            // Nope, add a trailing slash
            url = url.newBuilder().addPathSegment("").build();
            // Example: "/v1/items" becomes "/v1/items/"; the builder gets the new URL so the sent
            // request matches the signed endpoint.
            builder.url(url);
        }
        return url;
    }

    private void writeBody(DefaultRequest awsRequest, RequestBody body) throws IOException {
        if (body == null) {
            return;
        }

        Buffer buffer = new Buffer();
        // The whole body is copied into memory for the signer, while the builder keeps the
        // original body object for sending.
        body.writeTo(buffer);
        awsRequest.setContent(new ByteArrayInputStream(buffer.readByteArray()));
        awsRequest.addHeader("Content-Length", String.valueOf(body.contentLength()));
        buffer.close();
    }

    private HttpUrl resolveEndpoint(Request.Builder builder,
                                    DefaultRequest awsRequest, HttpUrl url) {
        url = ensureTrailingSlash(builder, url);
        awsRequest.setEndpoint(url.uri());
        return url;
    }

    private void setMethod(DefaultRequest awsRequest, String method) {
        // The enum lookup throws IllegalArgumentException for a method name with no matching
        // constant.
        awsRequest.setHttpMethod(HttpMethodName.valueOf(method));
    }

    private void addQueryParams(DefaultRequest awsRequest, HttpUrl url) {
        for (String queryParam : url.queryParameterNames()) {
            awsRequest.addParameter(queryParam, url.queryParameter(queryParam));
        }
    }

    private Request signRequest(Request request) throws IOException {
        Request.Builder builder = request.newBuilder();
        DefaultRequest awsRequest = new DefaultRequest(serviceName);

        HttpUrl url = resolveEndpoint(builder, awsRequest, request.url());
        addQueryParams(awsRequest, url);
        setMethod(awsRequest, request.method());
        writeBody(awsRequest, request.body());

        // Credentials are fetched on each request, so a refreshed set from the provider is used at
        // once.
        signer.sign(awsRequest, credentialsProvider.getCredentials());
        addHeaders(builder, awsRequest.getHeaders());

        return builder.build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(signRequest(chain.request()));
    }
}
