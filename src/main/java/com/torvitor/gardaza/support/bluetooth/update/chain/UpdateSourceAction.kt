/*
 * Fetches update information from the server for the connected device, obtains the update package
 * as update.json, checks it by MD5 against the server's file_sign, and then launches
 * UpdateFinalActivity. action() reads the shared mInfoCommandResult companion state and builds the
 * request from it. On a usable response it stores the result in mUpdateInfoBean, then either
 * reuses a matching local file or calls resource() to download a new one. Network callbacks pass
 * their work to mActivity.mUpdateExecutor. Progress goes out through the downloadTest, validTest
 * and updateError LiveData, and goToFinal() depends on both companion values having been set
 * first.
 */
package com.torvitor.gardaza.support.bluetooth.update.chain

import android.content.Intent

import com.torvitor.base_common.base.Environment
import com.torvitor.base_common.utils.MD5
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.gardaza.component.remoteUpdate.CheckState
import com.torvitor.gardaza.component.remoteUpdate.StartUpdateBean
import com.torvitor.gardaza.component.remoteUpdate.UpdateCheckActivity
import com.torvitor.gardaza.component.remoteUpdate.UpdateCheckActivity.Companion.mInfoCommandResult
import com.torvitor.gardaza.component.remoteUpdate.UpdateCheckActivity.Companion.mIsOK300
import com.torvitor.gardaza.component.remoteUpdate.UpdateCheckActivity.Companion.mUpdateInfoBean
import com.torvitor.gardaza.component.remoteUpdate.UpdateCheckActivity.Companion.postLog
import com.torvitor.gardaza.component.remoteUpdate.UpdateError
import com.torvitor.gardaza.component.remoteUpdate.UpdateFinalActivity
import com.torvitor.gardaza.component.remoteUpdate.UpdateInfoBean
import com.torvitor.gardaza.support.http.remoteSetting.RemoteSettingUtils
import com.torvitor.gardaza.utils.FileUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.utils.JsonTools

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response

/**
 * mNeedValidLocal decides whether an already stored update.json is checked before a new download
 * is started; mActivity supplies the API service, view model and executor used throughout.
 */
class UpdateSourceAction(val mActivity: UpdateCheckActivity, val mNeedValidLocal: Boolean
) : IUpdateAction {
    override fun action() {
        mActivity.mViewModel.downloadTest.postValue(CheckState.Checking)
        // When mInfoCommandResult is null, no request is made and downloadTest stays at the
        // Checking state posted just above.
        mInfoCommandResult?.let { c ->
            val observable = run {
                val map = mapOf(
                        "version" to "V1",
                        "dev_info" to JsonTools.toJson(c.commandResult[0]),
                        "user_id" to UserUtils.getUserId()
                )
                // The production endpoint is used only when the remote setting reports the
                // production environment; every other environment goes to the test endpoint with
                // the same map.
                val observable = if (Environment.ProductionEnvironment == RemoteSettingUtils.getEnvironment()) {
                    mActivity.apiService.getDevUpdateIns(map)
                } else {
                    mActivity.apiService.getDevUpdateInsTest(map)
                }
                postLog("获取更新包入参:$map")
                observable
            }
            Ant.flyForWholeResponse(observable, object : Callback<UpdateInfoBean>() {
                override fun onSuccess(data: UpdateInfoBean?) {
                    // The rest of the handling runs on the activity's update executor, so the file
                    // read and MD5 hashing below do not run on the callback's thread.
                    mActivity.mUpdateExecutor.submit {
                        postLog("获取更新包回参:$data")
                        data.let {
                            // A null body or an empty file_path posts Fail plus an UpdateError and
                            // returns before mUpdateInfoBean is replaced.
                            if (it == null || it.file_path.isNullOrEmpty()) {
                                mActivity.mViewModel.downloadTest.postValue(CheckState.Fail)
                                mActivity.mViewModel.updateError.postValue(UpdateError("没有可用的更新源", "您的设备无需进行软件升级", "好的"))
                                postLog("下载更新包失败:file_path为空")
                                return@submit
                            }
                            // An update_flag of 102 is treated the same way as a missing package
                            // path.
                            if (it.update_flag == 102) {
                                mActivity.mViewModel.downloadTest.postValue(CheckState.Fail)
                                mActivity.mViewModel.updateError.postValue(UpdateError("没有可用的更新源", "您的设备无需进行软件升级", "好的"))
                                postLog("下载更新包失败:update_flag=102")
                                return@submit
                            }
                            // Stored in the companion so goToFinal() can read it later; this must
                            // happen before resource() or goToFinal() runs.
                            mUpdateInfoBean = it
                            if (mNeedValidLocal) {
                                val updateJson = FileUtils.getFileFromSD(FileUtils.getSdcardPath("/PINS/PinsLife2/download/") + "update.json")
                                // An empty or unreadable local file falls through to a fresh
                                // download.
                                if (updateJson.length > 0 && !it.file_path.isNullOrEmpty()) {
                                    mActivity.mViewModel.downloadTest.postValue(CheckState.Success)
                                    // The file contents are hashed and compared with file_sign;
                                    // when they match, the download is skipped and the flow goes
                                    // straight to the final screen.
                                    if (MD5.toMD5(updateJson) == it.file_sign) {
                                        mActivity.mViewModel.validTest.postValue(CheckState.Success)
                                        postLog("本地更新包MD5校验成功")
                                        goToFinal()
                                        return@submit
                                    } else {
                                        // On a mismatch, downloadTest drops back from Success to
                                        // Checking before a new download starts.
                                        mActivity.mViewModel.downloadTest.postValue(CheckState.Checking)
                                        postLog("本地更新包MD5校验失败")
                                        resource(mActivity, it)
                                        return@submit
                                    }
                                } else {
                                    resource(mActivity, it)
                                }
                            } else {
                                resource(mActivity, it)
                            }
                        }
                    }

                }

                // A failed info request posts Fail and an UpdateError with a retry button, then
                // defers to the base callback's return value.
                override fun onError(throwable: Throwable?): Boolean {
                    mActivity.mViewModel.downloadTest.postValue(CheckState.Fail)
                    mActivity.mViewModel.updateError.postValue(UpdateError("服务器无响应", "", "重试"))
                    postLog("获取更新包接口失败" + throwable?.message)
                    return super.onError(throwable)
                }
            })
        }
    }

    /**
     * Downloads the package at file_path, writes it to disk as update.json, and checks its MD5
     * against file_sign, which is captured before the asynchronous call starts.
     */
    private fun resource(mActivity: UpdateCheckActivity, it: UpdateInfoBean) {
        postLog("开始下载更新包:" + it.file_path)
        val source = mActivity.apiService.downloadUpdateFile(it.file_path)
        val md5 = it.file_sign
        source.enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>?) {
                mActivity.mUpdateExecutor.submit {
                    // A null response and a non-success HTTP status both end in the
                    // download-failure branch at the bottom.
                    if (response?.isSuccessful == true) {
                        postLog("更新包下载成功")
                        // A failed write marks the download as failed and never reaches
                        // validation.
                        if (FileUtils.writeResponseBodyToDisk(response.body(), "update.json")) {
                            mActivity.mViewModel.downloadTest.postValue(CheckState.Success)
                            mActivity.mViewModel.validTest.postValue(CheckState.Checking)
                            // Reading and hashing the written file are wrapped, so any exception
                            // from them shows as a validation failure instead of escaping the
                            // executor task.
                            try {
                                val updateJson = FileUtils.getFileFromSD(FileUtils.getSdcardPath("/PINS/PinsLife2/download/") + "update.json")
                                if (MD5.toMD5(updateJson) == md5) {
                                    mActivity.mViewModel.validTest.postValue(CheckState.Success)
                                    goToFinal()
                                } else {
                                    mActivity.mViewModel.validTest.postValue(CheckState.Fail)
                                    mActivity.mViewModel.updateError.postValue(UpdateError("更新程序包解析错误", "", "重试"))
                                    postLog("下载更新包MD5校验失败")
                                }
                            } catch (e: Exception) {
                                mActivity.mViewModel.validTest.postValue(CheckState.Fail)
                                postLog("下载更新包失败:" + e.message)
                                mActivity.mViewModel.updateError.postValue(UpdateError("更新程序包解析错误", "", "重试"))
                            }
                        } else {
                            mActivity.mViewModel.downloadTest.postValue(CheckState.Fail)
                            postLog("下载更新包失败:文件写入失败")
                            mActivity.mViewModel.updateError.postValue(UpdateError("更新程序下载失败", "", "重试"))
                        }
                    } else {
                        mActivity.mViewModel.downloadTest.postValue(CheckState.Fail)
                        mActivity.mViewModel.updateError.postValue(UpdateError("更新程序下载失败", "", "重试"))
                        postLog("下载更新包失败：网络异常")
                    }
                }
            }

            // Transport failures are reported straight from the callback, without going through
            // the executor.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                mActivity.mViewModel.downloadTest.postValue(CheckState.Fail)
                postLog("下载更新包失败：网络无响应")
                mActivity.mViewModel.updateError.postValue(UpdateError("服务器无响应", "", "重试"))
            }
        })
    }

    /**
     * Builds the StartUpdateBean from the stored device result and update info, then opens the
     * final activity; if either companion value is null, nothing starts.
     */
    private fun goToFinal() {
        val intent = Intent(mActivity, UpdateFinalActivity::class.java)
        mInfoCommandResult?.let { result ->
            mUpdateInfoBean?.run {
                // The first command result must be a ByteArray for this cast to succeed.
                val startUpdateBean = StartUpdateBean(result.commandResult[0] as ByteArray, file_path!!, file_sign, ins_body)
                intent.putExtra("ISOK300", mIsOK300)
                intent.putExtra("START_UPDATE_BEAN", startUpdateBean)
                mActivity.startActivity(intent)
            }
        }

    }
}
