/*
 * Adds the subclass's headers to every request and encrypts only requests marked with an
 * X-ENCIPHER header. For a marked request it generates a new symmetric key and sends it in PINSD,
 * encrypted by encryptDESKey with the key from getServicePubKey. Token and user id move from the
 * headers into an encrypted PINSA block. The body is wrapped in a {"data": ...} envelope and
 * hashed into PINSF. The response is then parsed as an HttpResponse, and when its data holds nk
 * and content, data is replaced by the decrypted payload.
 */
package com.torvitor.base_net.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.torvitor.base_net.network.utils.PinsNetLogUtils;
import com.quavitia.base_security_android.utils.DESKeyUtils;
import com.quavitia.base_security_android.utils.RsaKeyManageUtils;
import com.quavitia.base_security_android.utils.SecurityDES3;
import com.quavitia.base_security_android.utils.SecurityMD5Utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKey;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public abstract class MyRequestInterceptor implements Interceptor {

    private static final String USER_ID = "User-Id";
    private static final String TOKEN = "Authorization";

    /**
     * 子类实现获取header的方法,将要添加到请求中的header参数通过getHeader方法返回
     *
     * @return Map<String, String>
     */
    protected abstract Map<String, String> getHeader();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        Map<String, String> header = getHeader();
        // Taken from the original request, so only a caller-set X-ENCIPHER triggers encryption; a
        // header of that name from getHeader does not.
        Headers headers = chain.request().headers();
        //添加公共请求头信息参数
        for (Map.Entry<String, String> entry : header.entrySet()) {
            // Removing first makes a getHeader value replace, rather than duplicate, a header of
            // the same name already on the request.
            builder.removeHeader(entry.getKey());
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        //判断请求头是否需要加密
        if (headers.get("X-ENCIPHER") == null) {
            return chain.proceed(builder.build());
        }
        //移除进行加密学的标志位
        builder.removeHeader("X-ENCIPHER");
        //生成DES对称密钥
        SecretKey secretKey = DESKeyUtils.Companion.generateDESKey();
        String desKeyString = DESKeyUtils.Companion.bytesToHex(secretKey.getEncoded());
        //加密DES对称密钥为非对称密钥
        String desKeyRSAString = DESKeyUtils.Companion.encryptDESKey(secretKey, RsaKeyManageUtils.Companion.getServicePubKey());
        Map<String, Object> gm = new HashMap<>();
        // Token and user id travel only inside the encrypted PINSA block; missing values become
        // empty strings, so the block always has both keys.
        if (header.get(TOKEN) != null) {
            gm.put("token", header.get(TOKEN));
            builder.removeHeader(TOKEN);
        } else {
            gm.put("token", "");
        }
        if (header.get(USER_ID) != null) {
            gm.put("user_id", header.get(USER_ID));
            builder.removeHeader(USER_ID);
        } else {
            gm.put("user_id", "");
        }
        gm.put("public_key", RsaKeyManageUtils.Companion.getPublicKeyBase64());
        gm.put("timestamp", System.currentTimeMillis());
        // The nonce is the MD5 of this request's key in hex form, which ties the block to that
        // key.
        gm.put("nonce_str", SecurityMD5Utils.getMD5(desKeyString));
        //加密密钥指纹铭文
        builder.addHeader("PINSA", SecurityDES3.encode(JSON.toJSONString(gm), secretKey.getEncoded()));
        //加密DES对称密钥为非对称密钥密文
        builder.addHeader("PINSD", desKeyRSAString);
        //获取请求数据，并用DES对称密钥进行加密
        RequestBody body = chain.request().body();
        if (body != null) {
            Buffer buffer = new Buffer();
            // The whole body is buffered and read as UTF-8 text, then sent as JSON {"data":
            // ciphertext} with the original media type.
            body.writeTo(buffer);
            byte[] b = buffer.readByteArray();
            MediaType mediaType = body.contentType();
            String mi = new String(b, StandardCharsets.UTF_8);
            String encrypted = SecurityDES3.encode(mi, secretKey.getEncoded());
            Map<String, Object> map = new HashMap<>();
            map.put("data", encrypted);
            RequestBody requestBody = RequestBody.create(mediaType, JSON.toJSONString(map));
            // Keeps the original HTTP method; PINSF, added only when there is a body, is the MD5
            // of the plaintext body followed by the PINSA JSON.
            builder.method(chain.request().method(), requestBody);
            //计算数据MD5，放入加密请求头中
            builder.addHeader("PINSF", SecurityMD5Utils.getMD5(mi + JSON.toJSONString(gm)));
        }
        Response response = chain.proceed(builder.build());
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return response;
        }
        // string() consumes the body, so every path below returns a rebuilt body: either the raw
        // source or a re-serialized HttpResponse.
        String source = responseBody.string();
        //解析数据
        HttpResponse<Object> httpResponse;
        try {
            httpResponse = JSON.parseObject(source, HttpResponse.class);
        } catch (JSONException e) {
            httpResponse = null;
        }
        // Bodies that do not parse as JSON are passed on with their text unchanged.
        if (httpResponse == null) {
            return response.newBuilder().body(ResponseBody.create(responseBody.contentType(), source)).build();
        }
        int errorCode = httpResponse.error_code;
        //data为空则不解密
        if (httpResponse.data == null) {
            return response.newBuilder().body(ResponseBody.create(responseBody.contentType(), JSON.toJSONString(httpResponse))).build();
        }
        //将data字段转为map
        Map<String, Object> dataMap = JSON.parseObject(JSON.toJSONString(httpResponse.data), Map.class);
        // Encrypted payloads carry nk, the encrypted key, and content, the ciphertext; any other
        // data is logged and passed on re-serialized.
        if (dataMap.containsKey("nk") && dataMap.containsKey("content")) {
            String nk = (String) dataMap.get("nk");
            String content = (String) dataMap.get("content");
            byte[] key;
            if (content != null && nk != null) {
                try {
                    // 尝试使用 RSA 私钥解密
                    key = DESKeyUtils.Companion.decryptDESKey(nk, RsaKeyManageUtils.Companion.getPrivateKey());
                } catch (Exception e) {
                    // A key that fails to decrypt ends the call with an unchecked exception
                    // instead of returning the encrypted body.
                    throw new RuntimeException(e);
                }
                String des_dataString = SecurityDES3.decode(content, key);
                Object using = JSON.parseObject(des_dataString, Object.class);
                // The decrypted JSON replaces data, so callers receive a plain HttpResponse.
                httpResponse.data = using;
                String resultString = JSON.toJSONString(httpResponse);
                return response.newBuilder().body(ResponseBody.create(responseBody.contentType(), resultString)).build();
            } else {
                PinsNetLogUtils.Companion.logError("[des加密调试]: 处理服务端响应数据错误, content或nk为空");
                return response.newBuilder().body(ResponseBody.create(responseBody.contentType(), JSON.toJSONString(httpResponse))).build();
            }
        } else {
            PinsNetLogUtils.Companion.logError("[des加密调试]: 返回数据中缺少字段:content或nk" + source);
            return response.newBuilder().body(ResponseBody.create(responseBody.contentType(), JSON.toJSONString(httpResponse))).build();
        }
    }
}
