/*
 * Holds one process-wide set of configuration and session data for the remote-program module and
 * mirrors each group into the "remote_context_v2" SharedPreferences file. That data covers the
 * environment, the base URL and MQTT tag derived from it, version and app name, key values, the
 * token, the patient detail and the request headers. initRemoteData must run first, because it
 * opens that file, stores the basic config, derives the URL and tag, and sets up BLE, MQTT, the
 * database and the activity counter. setAppKey and setRemotePatientDetail then fill in keys and
 * session. After the process is recreated, checkAndRestoreIfNeeded reads the fields back from the
 * file.
 */
package com.torvitor.pinscomponentremoteprogram.pinsModuleContext

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.os.Bundle

import com.google.gson.Gson
import com.torvitor.base_common.base.Environment
import com.torvitor.base_common.utils.SpTools
import com.torvitor.base_common.utils.SystemTools
import com.torvitor.base_net.network.Ant
import com.torvitor.base_net.network.HeaderInterceptor
import com.torvitor.base_net.network.utils.OkHttpTools
import com.torvitor.base_ui.arout.JumpPage
import com.torvitor.pins_android_log.log.PinsLog
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.PinsBleSettingUtils
import com.torvitor.pinsble.compents.pinsBLEconnection.central.PinsBLEConnectionManager
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinBusiness.remoteParser.RemoteHandle
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.ParserHandleType
import com.torvitor.pinscomponentremoteprogram.dataDb.GreenDaoManager
import com.torvitor.pinscomponentremoteprogram.dataDb.SQLiteOpenHelper
import com.torvitor.pinscomponentremoteprogram.mq.RemoteSettingData
import com.torvitor.pinscomponentremoteprogram.section.data.RemotePatientDetail

/**
 * The constructor is private, so the only instance is the one reached through share.
 */
class RemoteContext private constructor() {
    var agoraAppId:String=""
    var access_key_id:String = ""
    var access_key_secret:String = ""
    var remote_product_info:Boolean = false

    /**
     * Only initRemoteData sets this, and restoreFromPersistentStorage never does, so after a
     * process restart isDataValid stays false until initRemoteData runs again.
     */
    lateinit var mApplication: Application

    /**
     * The default has an empty patient_id, so isDataValid reports false until a real detail is set
     * or restored.
     */
    var remotePatientDetail:RemotePatientDetail = RemotePatientDetail("","",0,"","",0)

    /**
     * Stored as the int 0, 1 or 2, and read by applyEnvironmentConfig to choose mainUrl and
     * remotectrlMqttTag.
     */
    var environment: Environment = Environment.ProductionEnvironment // 默认生产环境
    var token:String = ""
    /**
     * mainUrl and remotectrlMqttTag are never passed in by callers. applyEnvironmentConfig derives
     * them and saves them under main_url and mqtt_tag.
     */
    var mainUrl : String = ""
    var remotectrlMqttTag:String = ""
    var versionName:String = ""
    var appName:String = ""
    var versionCode:Int = 0
    /**
     * This class only reads user_bluetooth_module back during a restore and never writes it.
     */
    var user_bluetooth_module:String = ""

    /**
     * Assigned by initRemoteData or restoreFromPersistentStorage. Every save method and
     * clearAllPersistentData use it, so calling them before either one throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sharedPrefs: SharedPreferences
    private val gson = Gson()


    companion object {
        // With SYNCHRONIZED, threads that race on the first access all receive the same single
        // instance.
        val share: RemoteContext by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RemoteContext()
        }
    }

    /**
     * setRemotePatientDetail assigns the caller's map by reference, and the interceptor writes
     * Authorization into it on every request, so the caller's map changes as well.
     */
    var mHeader: MutableMap<String, String> = mutableMapOf()

    /**
     * 设置远程病人详情和相关信息
     * @param detail 远程病人详情
     * @param appToken 应用令牌
     * @param header 请求头信息
     */
    fun setRemotePatientDetail(detail: RemotePatientDetail, appToken: String, header: MutableMap<String, String>) {
        // Needs sharedPrefs to be initialized already, because savePatientDetailToStorage writes
        // to it right after the fields are set in memory.
        remotePatientDetail = detail
        token = appToken
        mHeader = header
        savePatientDetailToStorage(detail, appToken, header)
        initNetWork()
    }
    /**
     * 设置 AppId 和 Appkey
     */
    fun setAppKey(
        agoraAppId: String,
        access_key_id: String,
        access_key_secret: String,
        remote_product_info: Boolean = false
    ){
        // Each call overwrites all four values in memory and in storage. Leaving out
        // remote_product_info sets it back to false.
        this.agoraAppId = agoraAppId
        this.access_key_id = access_key_id
        this.access_key_secret = access_key_secret
        this.remote_product_info = remote_product_info
        saveAppKeyToStorage(agoraAppId, access_key_id, access_key_secret, remote_product_info)
    }

    /**
     * 配置应用基础信息
     * @param environment 应用环境
     * @param versionName 版本名称
     * @param versionCode 版本号
     * @param appName 应用名称
     * @param application Application实例
     */
     fun initRemoteData(
        environment: Environment,
        versionName: String,
        versionCode: Int,
        appName: String,
        application: Application
    ) {
        mApplication = application
        this.environment = environment
        this.appName = appName
        this.versionName = versionName
        this.versionCode = versionCode
        
        // 初始化SharedPreferences
        sharedPrefs = application.getSharedPreferences("remote_context_v2", Context.MODE_PRIVATE)
        
        // The order matters. The preferences file is opened above before anything is saved, and
        // applyEnvironmentConfig must run before initComponents because initMqttData reads the
        // remotectrlMqttTag it sets.
        saveConfigToStorage(environment, versionName, versionCode, appName)
        applyEnvironmentConfig()
        initComponents(application)
    }

    /**
     * 检查数据是否有效
     * @return true表示数据有效，false表示数据无效
     */
    fun isDataValid(): Boolean {
        // For example, after initRemoteData and setRemotePatientDetail with token "t" and a
        // non-empty patient_id this returns true. A restore that finds no saved token leaves token
        // as "" and returns false.
        return ::mApplication.isInitialized && 
               token.isNotEmpty() && 
               remotePatientDetail.patient_id.isNotEmpty()
    }

    /**
     * 检查并恢复数据（如果需要）
     * @param application Application实例
     */
    fun checkAndRestoreIfNeeded(application: Application) {
        // A restore never sets mApplication, so until initRemoteData runs, every call here
        // restores again.
        if (!::mApplication.isInitialized || !isDataValid()) {
            restoreFromPersistentStorage(application)
        }
    }
    
    /**
     * 清除所有持久化数据
     */
    fun clearAllPersistentData() {
        // Removes every key in the file, including environment, keys and main_url. resetMemoryData
        // only clears the patient detail, token and headers, so the config fields stay in memory.
        sharedPrefs.edit().clear().apply()
        resetMemoryData()
    }
    
    /**
     * 从持久化存储恢复数据
     * @param application Application实例
     */
    fun restoreFromPersistentStorage(application: Application) {
        try {
            // 进程重建后SharedPreferences可能尚未初始化
            if (!::sharedPrefs.isInitialized) {
                sharedPrefs = application.getSharedPreferences("remote_context_v2", Context.MODE_PRIVATE)
            }

            // 恢复环境信息
            val savedEnvironment = sharedPrefs.getInt("environment_type", 0)
            // This reverses the mapping in saveConfigToStorage. A missing key reads as 0, and any
            // unknown number falls back to production.
            environment = when (savedEnvironment) {
                0 -> Environment.ProductionEnvironment
                1 -> Environment.TestEnvironment
                2 -> Environment.DevEnvironment
                else -> Environment.ProductionEnvironment
            }
            
            // 恢复基础配置信息
            versionName = sharedPrefs.getString("version_name", "") ?: ""
            versionCode = sharedPrefs.getInt("version_code", 0)
            appName = sharedPrefs.getString("app_name", "") ?: ""
            mainUrl = sharedPrefs.getString("main_url", "") ?: ""
            remotectrlMqttTag = sharedPrefs.getString("mqtt_tag", "") ?: ""
            
            // 恢复密钥信息
            agoraAppId = sharedPrefs.getString("agora_app_id", "") ?: ""
            access_key_id = sharedPrefs.getString("access_key_id", "") ?: ""
            access_key_secret = sharedPrefs.getString("access_key_secret", "") ?: ""
            remote_product_info = sharedPrefs.getBoolean("remote_product_info", false)
            
            // 恢复用户数据
            token = sharedPrefs.getString("user_token", "") ?: ""
            user_bluetooth_module = sharedPrefs.getString("user_bluetooth_module", "") ?: ""
            
            // 恢复患者详情
            val patientDetailJson = sharedPrefs.getString("patient_detail", "")
            // If the JSON is empty or missing, the current patient detail is kept.
            if (!patientDetailJson.isNullOrEmpty()) {
                remotePatientDetail = gson.fromJson(patientDetailJson, RemotePatientDetail::class.java)
            }
            
            // 恢复请求头
            val headerJson = sharedPrefs.getString("header_map", "")
            if (!headerJson.isNullOrEmpty()) {
                @Suppress("UNCHECKED_CAST")
                val headerMap = gson.fromJson(headerJson, Map::class.java) as Map<String, String>
                // Clearing first stops headers from an earlier session from surviving next to the
                // restored ones.
                mHeader.clear()
                for ((key, value) in headerMap) {
                    if (key is String && value is String) {
                        mHeader[key] = value
                    }
                }
                // As setRemotePatientDetail does: the restored headers reach requests and token expiry
                // leads to the login again.
                initNetWork()
            }
            
            // 如果环境配置为空，重新应用配置
            if (mainUrl.isEmpty()) {
                // Derives the URL and tag again from the restored environment, and this also
                // writes them back to storage.
                applyEnvironmentConfig()
            }
            
            // 注意：这里不重新初始化Application，因为Application是在initRemoteData中设置的
            
        } catch (e: Exception) {
            // Fields read before the exception keep their restored values, and the remaining
            // fields keep what they held before.
            PinsLogger.logInfo("恢复持久化数据失败: ${e.message}")
            // 如果恢复失败，使用默认配置
            applyEnvironmentConfig()
        }
    }
    
    /**
     * 保存配置信息到SharedPreferences
     */
    private fun saveConfigToStorage(environment: Environment, versionName: String, versionCode: Int, appName: String) {
        sharedPrefs.edit().apply {
            // The else branch saves any other Environment value as 0, which is read back as
            // production.
            putInt("environment_type", when (environment) {
                Environment.ProductionEnvironment -> 0
                Environment.TestEnvironment -> 1
                Environment.DevEnvironment -> 2
                else -> 0
            })
            putString("version_name", versionName)
            putInt("version_code", versionCode)
            putString("app_name", appName)
        }.apply()
    }
    
    /**
     * 保存患者详情到SharedPreferences
     */
    private fun savePatientDetailToStorage(detail: RemotePatientDetail, appToken: String, header: Map<String, String>) {
        sharedPrefs.edit().apply {
            putString("patient_detail", gson.toJson(detail))
            putString("user_token", appToken)
            putString("header_map", gson.toJson(header))
        }.apply()
    }
    
    /**
     * 保存密钥信息到SharedPreferences
     */
    private fun saveAppKeyToStorage(
        agoraAppId: String,
        access_key_id: String,
        access_key_secret: String,
        remote_product_info: Boolean
    ) {
        sharedPrefs.edit().apply {
            putString("agora_app_id", agoraAppId)
            putString("access_key_id", access_key_id)
            putString("access_key_secret", access_key_secret)
            putBoolean("remote_product_info", remote_product_info)
        }.apply()
    }
    
    /**
     * 应用环境配置
     */
    private fun applyEnvironmentConfig() {
        // Each branch sets the URL and the tag together. They are saved below so a later restore
        // can reuse them without this step.
        when (environment) {
            Environment.ProductionEnvironment -> {
                mainUrl = "https://api.example/app/"
                remotectrlMqttTag = "pinsrls"
            }
            Environment.TestEnvironment -> {
                mainUrl = "http://192.168.5.62:10000/"
                remotectrlMqttTag = "pinstest"
            }
            Environment.DevEnvironment -> {
                mainUrl = "https://api-dev.example:10000/dev/app/"
                remotectrlMqttTag = "pinsdev"
            }
        }
        
        // 保存环境配置到SharedPreferences
        sharedPrefs.edit().apply {
            putString("main_url", mainUrl)
            putString("mqtt_tag", remotectrlMqttTag)
        }.apply()
    }
    
    /**
     * 初始化其他组件
     */
    private fun initComponents(application: Application) {
        // 设置蓝牙环境
        PinsBleSettingUtils.share.switchEnvironment(environment)
        PinsBLE.shared.application = application
        // The implant's commands and answers go through the parser service set up above.
        PinsBLE.shared.parserHandleType = ParserHandleType.remote
        // The remote parser type and the RemoteHandle are set together, so commands and answers
        // use the remote parsing path.
        PinsBLE.shared.ipgCommService.parserHandle = RemoteHandle()
        PinsBLEConnectionManager.instance.init(application)
        
        // 初始化MQTT配置
        initMqttData()
        
        // 初始化数据库
        initDataDb()
        
        // 初始化应用活动计数器
        RemoteActivityCounter.init(application)
    }
    
    /**
     * 初始化MQTT配置数据
     */
    private fun initMqttData() {
        // True for any non-production environment. For example, TestEnvironment passes true along
        // with the tag chosen for it in applyEnvironmentConfig.
        val environment_type = environment != Environment.ProductionEnvironment
        RemoteSettingData.getInstance().setRemoteSettingData(environment_type,remotectrlMqttTag)
    }
    
    private fun initNetWork(){
        // Each call installs a fresh interceptor and fresh listeners. Both setRemotePatientDetail
        // and a restore that finds headers call this.
        OkHttpTools.init(object : HeaderInterceptor(){
            override fun getHeader(): Map<String, String> {
                // Authorization is read from SpTools each time a request is made, so a value
                // stored there later takes effect without another init. If the value is missing,
                // an empty string is used.
                mHeader.put("Authorization", SpTools.getString("KEY_AUTHORIZATION")?:"")
                // The log records only whether Authorization is set, never its value.
                PinsLogger.logInfo("Authorization1: ${if (mHeader["Authorization"].isNullOrEmpty()) "empty" else "set"}")
                return mHeader;
            }

        })
        OkHttpTools.setOkHttpListener{
            PinsLog.log("token失效")
            val bundle = Bundle()
            // The login screen receives this flag whenever a token expiry opens it.
            bundle.putBoolean("pins_token_patient", true)
            // appName comes from initRemoteData or from a restore. Any other name, including
            // empty, routes to the gardaZa login.
            if (appName == "app_remote_program") {
                JumpPage("/remote/loginActivity",bundle)
            } else {
                JumpPage("/gardaZa/loginActivity",bundle)
            }
       }

        // The second network client gets the same expiry handling, so both clients send the user
        // to the same login route.
        Ant.setOkHttpListener{
            PinsLog.log("token失效")
            val bundle = Bundle()
            bundle.putBoolean("pins_token_patient", true)
            if (appName == "app_remote_program") {
                JumpPage("/remote/loginActivity",bundle)
            } else {
                JumpPage("/gardaZa/loginActivity",bundle)
            }
       }

    }
    private fun initDataDb(){
        val sdcardFile = ContextWrapper(SystemTools.getApplication()).getExternalFilesDir(android.os.Environment.DIRECTORY_DCIM)
        sdcardFile?.absolutePath

        try {
            // Both callbacks are empty. Any exception is logged and swallowed, so initComponents
            // still goes on to RemoteActivityCounter.init.
            GreenDaoManager.build(object : SQLiteOpenHelper.UpdateLinstener {

                override fun startUpdate() {
                }

                override fun endUpdate() {
                }

            })
        }catch (e:Exception){
            PinsLogger.logInfo("数据库初始化失败: ${e.message}")
        }
    }

    /**
     * 重置内存中的数据
     */
    private fun resetMemoryData() {
        // Uses the same empty default as the field declaration, so isDataValid returns false
        // afterwards.
        remotePatientDetail = RemotePatientDetail("","",0,"","",0)
        token = ""
        mHeader.clear()
    }
    
}
