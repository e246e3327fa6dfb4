/*
 * Uploads local files to object-storage buckets, converts between object keys and public URLs, and
 * signs, records and deletes uploads through a backend API. prepare must run first: it stores the
 * user, headers and authBaseUrl and sets up the HTTP stack, and every upload path gives back null
 * or "" while authBaseUrl is still empty. client builds one OSS client per OSSBucketFolder on a
 * single-thread executor, using temporary credentials from an auth URL built from token and
 * token_duration, and caches it in clientsPool. An upload builds an object key, puts the file into
 * the folder's bucket and then saves a record with the backend, and it reports the URL only when
 * both steps succeed.
 */
package com.torvitor.base_oss.oss

import android.content.Context
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.torvitor.base_common.base.Environment
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.base_net.network.HeaderInterceptor
import com.torvitor.base_net.network.utils.OkHttpTools
import com.torvitor.base_net.network.utils.RetrofitTools
import com.torvitor.base_oss.oss.netWork.OssApiService
import com.torvitor.base_oss.oss.netWork.PinsOssApiManager
import com.torvitor.base_oss.oss.netWork.SaveRecordResponse
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class PinsOssManager {
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so every caller, including Java callers that use
         * instance() or getInstance(), shares one manager and all of its mutable state.
         */
        @get:JvmName("instance")
        val instance : PinsOssManager by lazy { PinsOssManager() }
        @JvmStatic
        fun getInstance() = instance
    }
    /**
     * Because this executor has only one thread, client creation runs one request at a time, so a
     * second caller for the same folder finds the cached entry at the re-check inside the Callable
     * instead of fetching credentials again.
     */
    private val executor : ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * This stays unassigned until client succeeds at least once, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ossData : OssData
    lateinit var publicOssClient : OSS
    lateinit var privateOssClient : OSS
    lateinit var ossClient : OSS
    /**
     * This is sent with every save-record and delete-record call. Those calls do not take it as a
     * parameter.
     */
    var userId : String = ""
    var environment : Environment = Environment.ProductionEnvironment
    var mHeader : Map<String, String> = HashMap()
    var authBaseUrl : String = ""
    var token : String = ""
    lateinit var apiService : OssApiService
    /**
     * This becomes the last path segment of the auth URL. It stays 0 until setDuration accepts a
     * value.
     */
    var token_duration : Int = 0

    /**
     * The login state is inferred only from the exact "Authorization" key in header: an empty or
     * missing value selects the other gateway and the pins-soft-api auth path in client.
     */
    fun prepare(userId : String, environment: Environment,header : Map<String, String>) {
        this.userId = userId
        this.environment = environment
        mHeader = header
        token = header["Authorization"] ?: ""
        if (token.isNotEmpty()) {// 依据是否携带 token 判断是否有登录
            authBaseUrl = when(environment) {
                Environment.ProductionEnvironment,
                Environment.TestEnvironment-> "https://gateway.example-org.example/app/"
                Environment.DevEnvironment -> "http://10.1.0.86:18001/"
            }
        } else {
            authBaseUrl = "https://gateway.example-dev.example/app/"
        }
        // The setting pins.server.url (a system property) points both at another server, such as
        // one on this machine.
        System.getProperty("pins.server.url")?.let { authBaseUrl = it }
        // This must follow the authBaseUrl assignment, because the Retrofit service is created
        // with that base URL.
        initNetWork()
        postLog("初始化传参：userId:$userId,environment:$environment,authBaseUrl:$authBaseUrl")
    }

    /**
     * Values under 900 are ignored and leave the previous value. For example, setDuration(600)
     * changes nothing, while setDuration(1800) stores 1800.
     */
    fun setDuration(duration : Int) {
        if (duration >= 15 * 60) {
            token_duration = duration
        }
    }

    private fun initNetWork() {
        // getHeader reads the mHeader field on each request, so the interceptor always sends the
        // header map from the latest prepare.
        OkHttpTools.init(object : HeaderInterceptor() {
            override fun getHeader(): Map<String, String> {
                return mHeader
            }
        })
        apiService = RetrofitTools.createApi(authBaseUrl, OssApiService::class.java)
        postLog("初始化网络apiService")
     }

    // oss group client dic
    val clientsPool : MutableMap<OSSBucketFolder, ClientInfo> = ConcurrentHashMap()
    /**
     * The cache is checked first without the executor, and then the lookup is repeated on the
     * executor. The caller's thread blocks in get() until the credential fetch finishes, and an
     * exception thrown inside the Callable reaches the caller wrapped in an ExecutionException.
     */
    fun client(folder: OSSBucketFolder) : ClientInfo? {
        val clientInfo = clientsPool[folder]
        if (clientInfo != null) {
            postLog("oss client已经初始化，无需再次初始化")
            return clientInfo
        }
        val client = executor.submit(Callable<ClientInfo?> {
            clientsPool[folder]?.let { return@Callable it }
            val url = if (token.isNotEmpty()) {
                authBaseUrl + "api3/v1/pins-oss/object/uploading/auth/" + folder.directoryId() + "/$token_duration"
            } else {
                authBaseUrl + "pins-soft-api/v1/pins-oss/object/uploading/auth/" + folder.directoryId() + "/$token_duration"
            }
            val credentialProvider = PinsOSSAuthCredentialProvider(url, token)
            // This fills credentialProvider.ossData. If it stays null, nothing is cached and null
            // is returned, so the next call for this folder tries again.
            credentialProvider.getFederationToken()
            if (credentialProvider.ossData == null) {
                return@Callable null
            }
            // ossData always holds the credentials from the latest fetch, whichever folder it was
            // for.
            ossData = credentialProvider.ossData!!
            // 创建实例。
            // With pins.server.url on plain http (a server on this machine), the end point is
            // reached over http too.
            val scheme = if (System.getProperty("pins.server.url")?.startsWith("http://") == true) "http://" else "https://"
            // The end point from the fetched credentials becomes the client's host, and the
            // provider is kept so the SDK can ask it for credentials later.
            val client = OSSClient(SystemTools.getApplication() as Context,scheme + ossData.end_point, credentialProvider)

            val clientInfo = ClientInfo(client,ossData)
            // 更新缓存
            postLog("client:$client")
            // The cache is keyed by folder, so each folder keeps the bucket, end point and domain
            // from its own credential response.
            clientsPool[folder] = clientInfo
            postLog("获取oss client:$clientInfo")
            clientInfo
        })
        return client.get()
    }

    /**
     * Each result is written to the slot for its index, so the array passed to listener follows
     * the order of filePaths whatever order the uploads finish in.
     */
    fun uploadFiles(filePaths: Array<String>,
                    folder: OSSBucketFolder,
                    extraFolderName: Array<String>,
                    extra : Array<String>,
                    fileName : String,
                    fileExtension : String,
                    listener: (Array<String?>?) -> Unit
    ) {
        // When the manager is not prepared, listener receives null instead of an array, and no
        // upload starts.
        if (authBaseUrl.isEmpty()) {
            listener(null)
            postLog("未完成初始化")
            return
        }
        val urlStr = arrayOfNulls<String>(filePaths.size)
        for (index in filePaths.indices) {
            val filePath = filePaths[index]
            // A null result is stored as "" so every upload counts toward completion. Failed
            // uploads report "" so they still count. With an empty filePaths the listener is never called.
            uploadFile(filePath, folder, extraFolderName, extra, fileName, fileExtension) { url ->
                urlStr[index] = url ?: ""
                // 所有文件都有结果后统一回调
                if (urlStr.filterNotNull().size == filePaths.size) {
                    listener(urlStr)
                }
            }
        }
    }

    /**
     * This calls back with null when it fails before uploading (not prepared, empty path, no
     * client), with "" when the upload or the record save fails, and with the public URL on
     * success. It blocks the caller while client runs.
     */
    fun uploadFile(filePath: String,
                   folder: OSSBucketFolder,
                   extraFolderName: Array<String>,
                   extra : Array<String>,
                   fileName : String,
                   fileExtension : String,
                   upLoadFilesListener: (String?) -> Unit) {
        // 未初始化
        if (authBaseUrl.isEmpty()) {
            postLog("未完成初始化，authBaseUrl为空")
            upLoadFilesListener(null)
            return
        }
        if (filePath.isEmpty()) {
            postLog("上传的文件地址filePath is empty")
            upLoadFilesListener(null)
            return
        }
        // 获取客户端
        val clientInfo = client(folder)
        if (clientInfo == null) {
            postLog("未完成初始化，oss client is null")
            upLoadFilesListener(null)
            return
        }
        postLog("上传文件参数：本地文件路径filePath:$filePath,folder:$folder,extraFolderName:${JsonTools.toString(extraFolderName)}," +
                "extra:${JsonTools.toString(extra)},fileName:$fileName,fileExtension:$fileExtension")
        // objectKey
        val objectKey = reformObjectKey(folder, extraFolderName, extra, fileName, fileExtension)
        // 创建上传请求
        val put = PutObjectRequest(clientInfo.pinsOSSDirectory.bucket_name, objectKey, filePath)
        clientInfo.client.asyncPutObject(put, object :
                OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                    // This calls client again, which returns the cached entry built just before.
                    val url = reformUploadResultUrl(objectKey, folder)
                    // 保存记录
                    PinsOssApiManager.SaveRecordApiManagerAsync(
                        folder.directoryId(), arrayOf(objectKey), userId
                    ) { response ->
                        if (response.result) {
                            postLog("上传成功:$url，保存记录成功：${response.response}" + ",bucketName:${clientInfo.pinsOSSDirectory.bucket_name},objectKey:$objectKey")
                            upLoadFilesListener(url)
                        } else {
                            postLog("上传失败:$url,保存记录失败：${response.response}" + ",bucketName:${clientInfo.pinsOSSDirectory.bucket_name},objectKey:$objectKey")
                            upLoadFilesListener("")
                        }
                    }
                }
                override fun onFailure(
                    request: PutObjectRequest,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // Only the client exception's message goes into the log; serviceException is
                    // not logged.
                    postLog("上传失败：" + clientException?.message
                                + "bucketName:${clientInfo.pinsOSSDirectory.bucket_name},objectKey:$objectKey")
                    upLoadFilesListener("")
                }
            })
    }

    // 同步回调，返回 url，失败返回空串
    fun uploadFile(filePath: String,
                    folder: OSSBucketFolder,
                    extraFolderName: Array<String>,
                    extra : Array<String>,
                    fileName : String,
                    fileExtension : String) : String {
        // 未初始化
        if (authBaseUrl.isEmpty()) {
            postLog("未完成初始化，authBaseUrl为空")
            return ""
        }
        if (filePath.isEmpty()) {
            postLog("上传的文件地址filePath is empty")
            return ""
        }
        // 获取客户端
        val clientInfo = client(folder)
        if (clientInfo == null) {
            postLog("未完成初始化，oss client is null")
            return ""
        }

        val objectKey = reformObjectKey(folder, extraFolderName, extra, fileName, fileExtension)

        postLog("入参：本地路径filePath:$filePath,folder:$folder,extraFolderName:${JsonTools.toString(extraFolderName)}," +
                "extra:${JsonTools.toString(extra)},fileName:$fileName,fileExtension:$fileExtension")

        try {
            val put = PutObjectRequest(clientInfo.pinsOSSDirectory.bucket_name, objectKey,  filePath)
            if (clientInfo.client.putObject(put) != null) {
                // 上传成功的逻辑
                val uploadResultUrl = reformUploadResultUrl(objectKey, folder)
                // 保存记录
                val response = PinsOssApiManager.SaveRecordApiManager(folder.directoryId(), arrayOf(objectKey), userId)?.blockingGet() ?: SaveRecordResponse(false,"")
                if (response.result) {
                    postLog("上传成功:$uploadResultUrl，保存记录成功：${response.response}" + ",bucketName:${clientInfo.pinsOSSDirectory.bucket_name},objectKey:$objectKey")
                    return uploadResultUrl
                }
                postLog("上传失败:$uploadResultUrl,保存记录失败：${response.response}" + ",bucketName:${clientInfo.pinsOSSDirectory.bucket_name},objectKey:$objectKey")
                return ""
            }
            // 上传失败的逻辑
            postLog("上传失败：" + "bucketName:${clientInfo.pinsOSSDirectory.bucket_name},objectKey:$objectKey")
            return ""
        } catch (e: Exception) {
            postLog("上传失败：$e")
            return ""
        }
    }

    /**
     * The default duration is 3600. All four sign and delete methods pass their arguments straight
     * to PinsOssApiManager.
     */
    fun signUrlAsync(
        urlList : List<String>,
        userId : String,
        duration : Int = 60 * 60,
        // 返回签名后的 url 数组
        completion : (List<String>) -> Unit) {
        PinsOssApiManager.SignUrlApiManagerAsync(urlList, userId, duration, completion)
    }

    fun signUrl(
        url : String,
        userId : String,
        duration : Int = 60 * 60,
        // 返回签名后的 url 数组
        completion : (List<String>) -> Unit) {
        // A single URL is wrapped in a one-item list, so completion still receives a list.
        PinsOssApiManager.SignUrlApiManagerAsync(listOf(url), userId, duration, completion)
    }

    // 同步回调
    fun signUrl(
        urlList : List<String>,
        userId : String,
        duration : Int = 60 * 60) : List<String> {
        val response = PinsOssApiManager.SignUrlApiManager(urlList, userId, duration).blockingGet()
        // A null response becomes an empty list, so callers never receive null.
        return response ?: listOf()
    }

    fun deleteRecord(
        url: String,
        folder: OSSBucketFolder,
        completion : (Boolean) -> Unit) {
        // Records are removed by URL using the manager's userId.
        PinsOssApiManager.DeleteRecordApiManager(arrayOf(url), userId, completion)
    }

    fun deleteRecord(
        urlList: List<String>,
        folder: OSSBucketFolder,
        completion: (Boolean) -> Unit) {
        PinsOssApiManager.DeleteRecordApiManager(urlList.toTypedArray(), userId, completion)
    }

    /**
     * For example, for a folder other than PRPicture, with extra ["a","b"], extraFolderName ["x
     * y"], an empty fileName, extension "jpg" and time t, the key is folder.folder() + "xy/a_b_" +
     * t + ".jpg". With PRPicture the underscore after "b" is dropped, giving "a_bt.jpg".
     */
    private fun reformObjectKey(folder : OSSBucketFolder,
                        extraFolderName : Array<String>,
                        extra : Array<String>,
                        fileName : String,
                        fileExtension: String) : String{
        val objectKeyStr = StringBuilder()

        // 时间戳
        val timeTamp = System.currentTimeMillis().toString()
        // 拼接额外字段
        val extraStr = StringBuilder()
        for (element in extra) {
            extraStr.append(element)
            extraStr.append("_")
        }
        // Only PRPicture drops the trailing underscore, so in every other folder an underscore
        // separates the extras from the timestamp.
        if (folder == OSSBucketFolder.PRPicture && extraStr.isNotEmpty()) {
            extraStr.deleteCharAt(extraStr.length - 1)
        }
        // 拼接objectName | folder/extraFolderName/extraStr timeStamp . fileExtension
        objectKeyStr.append(folder.folder())
        // 扩展文件夹
        for (folderTag in extraFolderName) {
            // All whitespace is removed, not only at the ends, so "x y" becomes "xy".
            val tag = folderTag.replace(Regex("\\s+"), "")
            objectKeyStr.append(tag).append("/")
        }
        // 没有外界输入的文件名称，使用旧的规则拼接
        if (fileName.isEmpty()) {
            objectKeyStr.append(extraStr).append(timeTamp).append(".").append(fileExtension)
        } else {
            // When a file name is given, extra, the timestamp and fileExtension are all left out,
            // so repeated uploads with the same name and folders produce the same key.
            objectKeyStr.append(fileName.replace(Regex("\\s+"),""))
        }
        return objectKeyStr.toString()
    }

    fun reformUploadResultUrl(objectKey: String, folder: OSSBucketFolder) : String {
        val clientInfo = client(folder)
        if (clientInfo == null) {
            postLog("fetchObjectKeyFromUrl client init falied for directoryId:" + folder.directoryId())
            return ""
        }
        val host = clientInfo.pinsOSSDirectory.pins_domain
        // The public URL is the folder's pins_domain followed by "/" and the object key. It is ""
        // when no client can be obtained.
        return "$host/$objectKey"
    }


    fun fetchObjectKeyFromUrl(path : String, folder : OSSBucketFolder) : String{
        val clientInfo = client(folder)
        if (clientInfo == null) {
            postLog("fetchObjectKeyFromUrl client init falied for directoryId:" + folder.directoryId())
            return ""
        }

        var result = path.replace("http://", "https://")
        val ossHost = "https://" + clientInfo.pinsOSSDirectory.bucket_name + "." + clientInfo.pinsOSSDirectory.end_point + "/"
        if (result.startsWith(ossHost)) {
            result = result.replace(ossHost,"")
        } else if (result.startsWith("${clientInfo.pinsOSSDirectory.pins_domain}/")) {
            result = result.replace("${clientInfo.pinsOSSDirectory.pins_domain}/","")
        }
        return result
    }

    fun postLog(event: String) {
        // Every message from this manager gets the same prefix and goes out at warn level.
        PinsOssLogUtils.logWarn("[oss manager]："+ event)
    }
}
