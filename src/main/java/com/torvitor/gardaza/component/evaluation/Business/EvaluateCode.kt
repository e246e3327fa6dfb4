/*
 * Fixed integer codes: 1 tags a request and 2 tags its result.
 */
package com.torvitor.gardaza.component.evaluation.Business

// 请求码与结果码
object EvaluateCode {
    const val REQUEST_CODE = 1
    const val RESULT_CODE = 2
}
