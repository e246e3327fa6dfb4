/*
 * Serves as an OkHttp interceptor that logs each request and response to a Logger at the current
 * Level. Each entry pairs a one-line summary with an insertion-ordered map of headers, body and
 * status. The level is read once per call. NONE passes the request straight through. Below HEADERS
 * only the response summary and status are logged, and the request is not logged at all. The
 * request body is copied into a separate buffer. The response body is fully buffered and read from
 * a clone, so the caller can still consume it. Exceptions from the chain are logged and then
 * rethrown.
 */
package com.torvitor.network;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;
import okhttp3.internal.platform.Platform;

import okio.Buffer;
import okio.BufferedSource;

/**
 * OkHttp拦截器，将网络请求与结果交给{@link Logger}记录
 */
public class NetworkLoggingInterceptor implements Interceptor {
    /**
     * The Logger used to write log messages. Usually this is just pumped to logcat
     */
    public interface Logger {
        /**
         * Receives the summary line and a LinkedHashMap, whose insertion order fixes the order in
         * which headers, body and status appear.
         */
        void log(String networkLog, LinkedHashMap<String, Object> logBody);

        /**
         * Joins the summary and the map's toString with a newline and writes them at INFO level
         * through OkHttp's platform logger.
         */
        Logger DEFAULT = (networkLog, logBody) -> Platform.get().log(Log.INFO, networkLog + "\n" + logBody.toString(), null);
    }

    public enum Level {
        /**
         * No logs.
         */
        NONE,
        /**
         * Logs response lines.
         */
        BASIC,
        /**
         * Logs request and response lines and their headers.
         */
        HEADERS,
        /**
         * Logs request and response lines, their headers and bodies (if present).
         */
        BODY
    }

    /**
     * Used as the charset when a body's content type names none.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Logger logger;

    public NetworkLoggingInterceptor() {
        this(Logger.DEFAULT);
    }

    public NetworkLoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    /**
     * The field is volatile so a setLevel call from another thread is seen by the next intercept.
     * The default of NONE makes the interceptor a pass-through.
     */
    private volatile Level level = Level.NONE;

    /**
     * Change the level at which this interceptor logs.
     */
    public NetworkLoggingInterceptor setLevel(Level level) {
        // Rejects null. Callers should pass Level.NONE to disable logging.
        if (level == null)
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        this.level = level;
        return this;
    }

    public Level getLevel() {
        return level;
    }

    /**
     * Appends a newline and then the message, and returns the same builder for chaining.
     */
    private StringBuilder addMessage(StringBuilder networkLog, String message) {
        networkLog.append("\n");
        networkLog.append(message);
        return networkLog;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Takes a local snapshot so a concurrent setLevel cannot change the behavior partway
        // through one call.
        Level level = this.level;

        Request request = chain.request();
        if (level == Level.NONE) //若日志级别为无，则直接返回网络请求而不进行日志打印
            return chain.proceed(request);

        // BODY implies HEADERS.
        boolean logBody = level == Level.BODY;
        boolean logHeaders = logBody || level == Level.HEADERS;

        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        Connection connection = chain.connection();
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;

        String url = request.url().toString();
        String requestStartMessage = request.method() + ' ' + request.url();
        if (!logHeaders && hasRequestBody) {
            requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
        }
        LinkedHashMap<String, Object> requestLogBody1 = new LinkedHashMap<>();
        LinkedHashMap<String, Object> responseLogBody1 = new LinkedHashMap<>();

        LinkedHashMap<String, Object> requestHeaders = new LinkedHashMap<>();
        LinkedHashMap<String, Object> responseHeaders = new LinkedHashMap<>();

        if (logHeaders) {
            if (hasRequestBody) {
                // Request body headers are only present when installed as a network interceptor. Force
                // them to be included (when available) so their values are known.
                if (requestBody.contentType() != null) {
                    // Content type and length are taken from the body because they may be absent
                    // from the request headers. A length of -1 means unknown and is left out.
                    requestHeaders.put("Content-Type", requestBody.contentType().toString());
                }
                if (requestBody.contentLength() != -1) {
                    requestHeaders.put("Content-Length", String.valueOf(requestBody.contentLength()));
                }
            }

            Headers headers = request.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);
                // Skip headers from the request body as they are explicitly logged above.
                if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                    requestHeaders.put(name, headers.value(i));
                }
            }

            // Logs the body only at BODY, only when there is one, and only when it is not
            // compressed. writeTo copies the body into a local buffer rather than consuming the
            // request.
            if (logBody && hasRequestBody && !bodyEncoded(request.headers())) {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                Charset charset = UTF8;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(UTF8);
                }
                // Binary bodies are left out of the map. Text that fastjson cannot parse as an
                // object is stored as the raw string instead.
                if (isPlaintext(buffer)) {
                    String requestText = buffer.readString(charset);
                    try {
                        requestLogBody1.put("requestBody", JSONObject.parseObject(requestText));
                    } catch (RuntimeException e) {
                        requestLogBody1.put("requestBody", requestText);
                    }
                }
            }

            // Headers are added after the body, so in the logged map the body comes first.
            requestLogBody1.put("headers", requestHeaders);//先把请求头放入logBody
            logger.log(requestStartMessage, requestLogBody1);//log输出
        }
        // 到现在为止，请求的收集就结束了

        long startNs = System.nanoTime();//record clock time
        Response response;
        try {
            // Any exception is logged with the URL and the request headers, then rethrown
            // unchanged so the caller still sees it.
            response = chain.proceed(request);//网络请求在这里
        } catch (Exception e) {
            // error
            responseLogBody1.put("Error", e.getMessage());

            responseLogBody1.put("headers", requestHeaders);//先把请求头放入logBody
            logger.log(url + ", " + e.toString(), responseLogBody1);

            throw e;
        }

        // The elapsed time covers the whole rest of the chain, including the network exchange.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);//计算网络请求用时

        ResponseBody responseBody = response.body();
        long contentLength = responseBody.contentLength();
        // At BASIC, for a GET that returned 200 in 120 ms with no known length, the summary is
        // "[GETResponse][200] <url> [120ms, unknown-length body]". At HEADERS and above the length
        // part is dropped.
        String responseStartMessage = "[" + request.method() + "Response][" + response.code() + "]" + ' ' + response.request().url() + " [" + tookMs + "ms" + (!logHeaders ? ", " + (contentLength != -1 ? contentLength + "-byte" : "unknown-length") + " body" : "") + ']';
        // Holds the HTTP reason phrase. It is only added to the summary when the body is logged as
        // text.
        String responseStartMessage2 = "[" + response.message() + "]";

        if (logHeaders) {
            Headers headers = response.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                responseHeaders.put(headers.name(i), headers.value(i));
            }

            if (logBody && HttpHeaders.hasBody(response) && !bodyEncoded(response.headers())) {
                BufferedSource source = responseBody.source();
                // Requesting Long.MAX_VALUE buffers the whole body. Reading from a clone at the
                // next step leaves that buffer intact for the caller.
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.buffer();

                Charset charset = UTF8;
                MediaType contentType = responseBody.contentType();
                if (contentType != null) {
                    try {
                        // When the charset is unsupported, the error, headers and status are
                        // logged and the response is returned early without its body.
                        charset = contentType.charset(UTF8);
                    } catch (UnsupportedCharsetException e) {
                        responseLogBody1.put("Error", "Couldn't decode the response body; charset is likely malformed.");
                        responseLogBody1.put("headers", responseHeaders);//放入header到log
                        responseLogBody1.put("httpStatus", response.code());

                        logger.log(responseStartMessage, responseLogBody1);

                        return response;
                    }
                }

                if (isPlaintext(buffer)) {
                    String responseText = buffer.clone().readString(charset);
                    JSONObject responseBody2 = null;
                    try {
                        // Text that is not a JSON object leaves responseBody2 null, so the raw
                        // text is logged instead.
                        responseBody2 = JSONObject.parseObject(responseText);
                    } catch (RuntimeException e) {
                        // Not a JSON object; logged as text below.
                    }
                    // Holds status_code from the body, or 0 when the key is absent or the body is
                    // not an object.
                    int statusCode = 0;
                    if(responseBody2 != null && responseBody2.containsKey("status_code")){
                         statusCode = responseBody2.getIntValue("status_code");
                    }
                    if(responseBody2 != null && responseBody2.containsKey("message")){
                        responseStartMessage2 += "[" + responseBody2.getString("message") + "]";
                    }
                    responseLogBody1.put("responseBody", responseBody2 != null ? responseBody2 : responseText);

                    // Rebuilds the summary with the body's status code and message, for example
                    // "[POSTResponse][200][0] <url>[85ms][OK][done]".
                    responseStartMessage = "[" + request.method() + "Response][" + response.code()+ "][" + statusCode + "]" + ' ' + response.request().url() + "[" + tookMs + "ms" + (!logHeaders ? ", " + (contentLength != -1 ? contentLength + "-byte" : "unknown-length") + " body" : "") + ']' + responseStartMessage2;
                }

            }
        }

        // The header map stays empty below HEADERS, but the HTTP status is always logged.
        responseLogBody1.put("headers", responseHeaders);//放入header到log
        responseLogBody1.put("httpStatus", response.code());

        logger.log(responseStartMessage, responseLogBody1);

        return response;
    }

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     * 判断buffer是否含有可读字符
     */
    static boolean isPlaintext(Buffer buffer) {
        // Samples at most 64 bytes and decodes up to 16 code points from them. Any control
        // character that is not whitespace marks the body as binary.
        try {
            Buffer prefix = new Buffer();

            // A 10-byte body copies all 10 bytes, and a 1000-byte body copies only the first 64.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {

            return false; // Truncated UTF-8 sequence.
        }
    }

    /**
     * Returns true when Content-Encoding is present and not identity, for example gzip, so
     * compressed bytes are never decoded as text.
     */
    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }
}
