/*
 * Runs the firmware-source step of the update check. It fetches the user's last update record and
 * checks that its instruction body parses as an UpdateItem. It then makes sure a local update.json
 * matches the record's firmware_sign by MD5, downloading the file when it is missing or
 * mismatched. Once the file checks out, it opens UpdateFinalActivity with the record's data. Calls
 * go action, then checkResource, then optionally downloadResource, then goUpdateFinal, mostly on
 * mActivity.mUpdateExecutor. Each failure posts Fail on downloadTest or validTest plus an
 * UpdateError, and the step ends there.
 */
package com.torvitor.gardaza.support.bluetooth.update.chain

import android.content.Intent
import com.torvitor.brasavel.business.UpdateItem
import com.torvitor.base_common.utils.MD5
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.network.HttpResponse
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.gardaza.component.remoteUpdate.CheckState
import com.torvitor.gardaza.component.remoteUpdate.StartUpdateBean
import com.torvitor.gardaza.component.remoteUpdate.UpdateCheckActivity
import com.torvitor.gardaza.component.remoteUpdate.UpdateError
import com.torvitor.gardaza.component.remoteUpdate.UpdateFinalActivity
import com.torvitor.gardaza.utils.FileUtils
import com.torvitor.gardaza.utils.UserUtils
import com.torvitor.utils.JsonTools
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

/**
 * It holds no next action; success ends by starting another activity instead.
 */
class OkBootAction(val mActivity: UpdateCheckActivity) : IUpdateAction {
    override fun action() {
        mActivity.apply {
            mViewModel.downloadTest.postValue(CheckState.Checking)
            Ant.flyForWholeResponse(
                pinsDevApiService.getLastUpdate(UserUtils.getUserId()),
                object : Callback<HttpResponse<UpdateRecordBean>>() {
                    override fun onSuccess(data: HttpResponse<UpdateRecordBean>) {
                        mUpdateExecutor.submit {
                            // A response whose success flag is false is reported the same way as a
                            // network failure.
                            if (data.success) {
                                // A successful response without a record means there is nothing to
                                // install, so the dialog offers a plain acknowledgement rather
                                // than a retry.
                                if (null == data.data) {
                                    mViewModel.downloadTest.postValue(CheckState.Fail)
                                    mViewModel.updateError.postValue(
                                        UpdateError(
                                            "没有可用的更新源",
                                            "",
                                            "好的"
                                        )
                                    )
                                } else {
                                    // This parse only validates ins_body; the parsed UpdateItem is
                                    // discarded and parsed again in goUpdateFinal. The try also
                                    // wraps checkResource, so an exception from reading or hashing
                                    // the local file is logged and reported as this same parse
                                    // failure.
                                    try {
                                        if (JsonTools.fromJson(
                                                data.data!!.ins_body,
                                                UpdateItem::class.java
                                            ) == null
                                        ) {
                                            UpdateCheckActivity.postLog("更新记录返回，服务指令json解析报错： ${data.data!!.ins_body}")
                                            mViewModel.downloadTest.postValue(CheckState.Fail)
                                            mViewModel.updateError.postValue(
                                                UpdateError(
                                                    "服务器无响应",
                                                    "",
                                                    "重试"
                                                )
                                            )
                                        } else {
                                            checkResource(data.data!!)
                                        }
                                    } catch (e: Exception) {
                                        UpdateCheckActivity.postLog("更新记录返回，服务指令json解析报错： ${data.data!!.ins_body}")
                                        mViewModel.downloadTest.postValue(CheckState.Fail)
                                        mViewModel.updateError.postValue(
                                            UpdateError(
                                                "服务器无响应",
                                                "",
                                                "重试"
                                            )
                                        )
                                    }
                                }
                            } else {
                                mViewModel.downloadTest.postValue(CheckState.Fail)
                                mViewModel.updateError.postValue(UpdateError("服务器无响应", "", "重试"))
                            }
                        }
                    }

                    // Unlike onSuccess, this path does not go through mUpdateExecutor; the states
                    // are posted straight from the callback.
                    override fun onError(throwable: Throwable): Boolean {
                        mViewModel.downloadTest.postValue(CheckState.Fail)
                        mViewModel.updateError.postValue(UpdateError("服务器无响应", "", "重试"))
                        return super.onError(throwable)
                    }
                }
            )
        }
    }


    /**
     * When called from action, this runs on the executor thread. For example, if the local file is
     * present and its MD5 equals firmware_sign, downloadTest and validTest both become Success
     * with no download. An empty read or a hash mismatch falls through to downloadResource.
     */
    fun checkResource(updateRecordBean: UpdateRecordBean) {
        mActivity.apply {
            // The stored file is read whole, and an empty result counts as having no local copy.
            val ins = FileUtils.getFileFromSD(
                FileUtils.getSdcardPath("/PINS/PinsLife2/download/") + "update.json"
            )
            if (ins.isNotEmpty()) {
                if (MD5.toMD5(ins) != updateRecordBean.firmware_sign) {
                    //文件损毁
                    LogUtils.log("com.torvitor.base_common.utils.MD5.toMD5(result):${MD5.toMD5(ins)}")
                    downloadResource(updateRecordBean)
                } else {
                    //本地文件校验通过，直接去更新
                    mViewModel.downloadTest.postValue(CheckState.Success)
                    mViewModel.validTest.postValue(CheckState.Success)
                    goUpdateFinal(updateRecordBean)
                }
            } else {
                //本地没有，去下载
                downloadResource(updateRecordBean)
            }
        }
    }

    /**
     * Fetches firmware_url with Retrofit's asynchronous enqueue and writes the body to
     * update.json. It then re-hashes the stored file against firmware_sign before moving on.
     */
    private fun downloadResource(updateRecordBean: UpdateRecordBean) {
        mActivity.apply {
            apiService.downloadUpdateFile(updateRecordBean.firmware_url)
                .enqueue(object: retrofit2.Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>?) {
                        // The disk write and hashing are submitted to mUpdateExecutor instead of
                        // running in the Retrofit callback.
                        mUpdateExecutor.submit {
                            // A null or unsuccessful HTTP response is reported as no server
                            // response, separately from a failed disk write below.
                            if (response != null && response.isSuccessful) {
                                if (FileUtils.writeResponseBodyToDisk(
                                        response.body(),
                                        "update.json"
                                    )
                                ) {
                                    mViewModel.downloadTest.postValue(CheckState.Success)
                                    // downloadTest turns Success as soon as the write succeeds;
                                    // validTest then tracks the MD5 check separately.
                                    mViewModel.validTest.postValue(CheckState.Checking)
                                    try {
                                        // The file is read back from the same SD path that
                                        // checkResource checks.
                                        val ins = FileUtils.getFileFromSD(
                                            FileUtils.getSdcardPath("/PINS/PinsLife2/download/") + "update.json"
                                        )
                                        // A mismatch here does not trigger another download; it
                                        // fails validTest and leaves the retry to the user's
                                        // dialog choice.
                                        if (MD5.toMD5(ins) != updateRecordBean.firmware_sign) {
                                            //解析错误
                                            LogUtils.log("com.torvitor.base_common.utils.MD5.toMD5(result):${MD5.toMD5(ins)}")
                                            mViewModel.validTest.postValue(CheckState.Fail)
                                            mViewModel.updateError.postValue(
                                                UpdateError(
                                                    "更新程序包解析错误",
                                                    "",
                                                    "重试"
                                                )
                                            )
                                        } else {
                                            mViewModel.validTest.postValue(CheckState.Success)
                                            goUpdateFinal(updateRecordBean)
                                        }
                                    } catch (e: Exception) {
                                        mViewModel.validTest.postValue(CheckState.Fail)
                                        mViewModel.updateError.postValue(
                                            UpdateError(
                                                "更新程序包解析错误",
                                                "",
                                                "重试"
                                            )
                                        )
                                    }

                                } else {
                                    //文件下载失败
                                    mViewModel.downloadTest.postValue(CheckState.Fail)
                                    mViewModel.updateError.postValue(
                                        UpdateError(
                                            "更新程序下载失败",
                                            "",
                                            "重试"
                                        )
                                    )
                                }
                            } else {
                                mViewModel.downloadTest.postValue(CheckState.Fail)
                                mViewModel.updateError.postValue(UpdateError("服务器无响应", "", "重试"))
                            }
                        }
                    }

                    // Transport failures post their states directly from the Retrofit callback,
                    // not through the executor.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        mViewModel.downloadTest.postValue(CheckState.Fail)
                        mViewModel.updateError.postValue(UpdateError("服务器无响应", "", "重试"))
                    }
                })
        }
    }

    /**
     * StartUpdateBean gets an empty byte array, the firmware URL and sign, and ins_body parsed
     * again as UpdateItem. The ISOK300 extra comes from the static mIsOK300, and recordId comes
     * from the record.
     */
    fun goUpdateFinal(updateRecordBean: UpdateRecordBean) {
        mActivity.apply {
            val intent = Intent(this, UpdateFinalActivity::class.java)
            intent.putExtra(
                "START_UPDATE_BEAN", StartUpdateBean(
                    ByteArray(0),
                    updateRecordBean.firmware_url,
                    updateRecordBean.firmware_sign,
                    JsonTools.fromJson(
                        updateRecordBean.ins_body,
                        UpdateItem::class.java
                    )
                )
            )
            intent.putExtra("ISOK300", UpdateCheckActivity.mIsOK300)
            intent.putExtra("recordId", updateRecordBean.id)
            startActivity(intent)
        }
    }

}
