/*
 * Supplies temporary STS credentials to the Aliyun OSS SDK by calling an auth server over HTTP.
 * getFederationToken sends the headers held in PinsOssManager.instance.mHeader and parses the JSON
 * reply. It then reads the credential fields from the reply's data object and, on status 200,
 * keeps them all in ossData and returns an OSSFederationToken. Every failure path logs a warning
 * through postLog and returns null. ossData is only replaced on success, so it keeps the last good
 * reply.
 */
package com.torvitor.base_oss.oss

import com.alibaba.fastjson.JSONObject
import com.alibaba.sdk.android.oss.common.OSSConstants
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.common.utils.IOUtils
import com.torvitor.base_common.utils.DES3
import com.torvitor.base_oss.oss.netWork.PinsOssApiManager
import java.net.HttpURLConnection
import java.net.URL

class PinsOSSAuthCredentialProvider(
    val authServerUrl: String, val token: String = ""
) : OSSFederationCredentialProvider() {
    /**
     * Set only after a 200 status; holds endpoint, bucket, key, keys, token, host and domain for
     * later use.
     */
    var ossData:OssData? = null
    override fun getFederationToken(): OSSFederationToken? {
        try {
            val r = URL(authServerUrl).openConnection() as HttpURLConnection
            val it: Iterator<*> = PinsOssManager.instance.mHeader.entries.iterator()
            while (it.hasNext()) {
                // A key or value that is not a String throws ClassCastException, which the catch
                // below turns into a null result.
                val (key, value) = it.next() as Map.Entry<*, *>
                r.setRequestProperty(key as String, value as String?)
            }
            val input = r.inputStream
            val response = IOUtils.readStreamAsString(input, OSSConstants.DEFAULT_CHARSET_NAME)
            val jsonObjs = JSONObject.parseObject(response)
            if (jsonObjs == null) {
                postLog("sts鉴权接口调用失败：入参：${authServerUrl},返参：null")
                return null
            }
            // With a token the data is plain JSON, otherwise it is a DES3-encoded string
            val jsonObj = if (token.isNotEmpty()) {
                jsonObjs.getJSONObject("data")
            } else {
                // A missing or non-string data field becomes empty and yields null, which is
                // logged as a failure below.
                val jsonData = jsonObjs.get("data") as? String ?: ""
                if (jsonData.isNotEmpty()) {
                    val jsonData2 = DES3.decode(jsonData)
                    if (jsonData2.isNotEmpty()) {
                        JSONObject.parseObject(jsonData2)
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
            if (jsonObj == null) {
                postLog("sts鉴权接口调用失败：入参：${authServerUrl},返参：$response")
                return null
            }
            val ak = jsonObj.get("access_key_id") as? String ?: ""
            val sk = jsonObj.get("access_key_secret") as? String ?: ""
            // This local shadows the constructor's token, so from here on token means the STS
            // security token.
            val token = jsonObj.get("security_token") as? String ?: ""
            val expiration = jsonObj.get("expiration") as? String ?: ""
            val endPoint = jsonObj.get("end_point") as? String ?: ""
            val regionId = jsonObj.get("region_id") as? String ?: ""
            val bucketName = jsonObj.get("bucket_name") as? String ?: ""
            val objectKey = jsonObj.get("object_key") as? String ?: ""
            // The status must parse as an Int; a string such as "200" falls back to 0 and fails
            // the check below.
            val statusCode = jsonObj.get("status_code") as? Int ?: 0
            val host = jsonObj.get("host") as? String ?: ""
            if (statusCode != 200) {
                postLog("sts鉴权接口调用失败：入参：${authServerUrl},返参$response")
                return null
            }
                // Success is logged through PinsOssApiManager, while failures go through this
                // class's postLog.
                PinsOssApiManager.postLog("sts鉴权接口调用成功：入参：${authServerUrl}")
                val domain = jsonObj.getString("pins_domain")
                ossData= OssData(endPoint,regionId,bucketName,objectKey,expiration,statusCode, ak, sk, token,host,domain)
                return OSSFederationToken(
                    ak,
                    sk,
                    token,
                    expiration
                )
        } catch (e: Exception) {
            // Network, parsing and cast errors all end here and fall through to the null return.
            postLog("sts鉴权接口调用失败：入参：${authServerUrl},返参：${e.message}")
            e.printStackTrace()
        }
        return null
    }

    /**
     * Prefixes the event with an oss manager tag and logs it as a warning.
     */
    fun postLog(event: String){
        PinsOssLogUtils.logWarn("[oss manager]：$event")
    }
}
