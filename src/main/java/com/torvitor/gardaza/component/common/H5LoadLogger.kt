/*
 * Diagnoses blank H5 pages in a WebView by writing device and kernel details, plus page samples
 * taken at set times, to LogUtils. start logs a header, injects HOOK_JS so page errors collect in
 * window.__pinsH5Err, and schedules probe on the main-thread handler once per entry of delays.
 * Each probe evaluates PROBE_JS, which replies with a semicolon-separated key=value string. probe
 * parses the verdict from that string. On a decisive verdict it logs a hint, sets settled and
 * cancels the remaining samples. Queued samples capture the WebView, so release must be called
 * when the owner is destroyed.
 */
package com.torvitor.gardaza.component.common

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.torvitor.gardaza.utils.LogUtils

/**
 * H5 页面白屏/异常诊断探针。
 *
 * 把「该设备 WebView 内核能力 + 页面脚本执行情况」写入 [LogUtils] 日志，便于离线判断白屏根因。
 * 通过 type 区分调用来源。
 *
 * 输出内容：
 *  1. 头：设备、机型、Android 版本、WebView Provider、完整 UA（内核 Chrome 版本）
 *  2. 探针：页面内「错误收集」钩子 + 结构探针（#app 内容长度、document.readyState、document.body 长度），
 *     并检测当前 WebView 对现代 JS 语法的支持情况
 *  3. 启发式结论：给出最可能导致白屏的原因（如不支持 <script type=module>、不支持可选链等）
 *
 * 持有 [WebView] 的强引用，调用方需在销毁时调用 [release]。
 *
 * 使用：
 *
 *   h5LoadLogger = H5LoadLogger(webView, type).also { it.start(webUrl) }
 *   在 onDestroy() 里： h5LoadLogger?.release()
 *
 * 日志前缀 [H5Load]。
 */
class H5LoadLogger(private val webView: WebView?, private val type: Int) {

    /**
     * Uses the main looper so samples run on the UI thread, where the WebView calls are made. Both
     * release and a settled verdict clear all of its pending callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())
    // 得出明确判定后停止后续采样，避免日志噪音
    private var settled = false
    // 采样延迟（ms），逐次递增，最后一次为兜底
    private val delays = longArrayOf(1200L, 3500L, 7000L)

    /**
     * Only logs when webView is null. If reading settings fails, the UA is empty and chromeMajor
     * reports it as unknown. Each call injects the hook and schedules another three samples.
     */
    fun start(url: String) {
        val wv = webView ?: run {
            LogUtils.log("$TAG attach 失败: webView 为空, type=$type, url=$url")
            return
        }
        val ua = try {
            wv.settings.userAgentString
        } catch (t: Throwable) {
            ""
        }
        LogUtils.log(
            "$TAG ===== 开始加载 =====\n" +
                "type=$type\n" +
                "url=$url\n" +
                "chrome=${chromeMajor(ua)}\n" +
                "provider=${webViewProvider(wv.context)}\n" +
                "device=${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}(sdk ${Build.VERSION.SDK_INT})\n" +
                "ua=$ua"
        )
        // 先注入错误钩子，越早注入能捕获越多错误
        safeEval(wv, HOOK_JS) { LogUtils.log("$TAG 错误钩子安装: ${unescape(it)}") }
        // 分时段多次采样页面实际执行情况
        delays.forEachIndexed { idx, delay ->
            handler.postDelayed({ probe(wv, idx) }, delay)
        }
    }

    /**
     * Cancels every sample still queued on the handler and leaves the WebView itself untouched, so
     * calling it again has no further effect.
     */
    fun release() {
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * index is the position in delays. It is used for the n/total label in the log and to
     * recognise the final round.
     */
    private fun probe(wv: WebView, index: Int) {
        if (settled) return
        safeEval(wv, PROBE_JS) { raw ->
            val msg = unescape(raw)
            if (msg.isEmpty()) {
                // 页面已跳转或已销毁时无返回，只记录，不置 settled
                LogUtils.log("$TAG 采样${index + 1}/${delays.size} 无返回（页面可能已跳转或已销毁）")
                return@safeEval
            }
            LogUtils.log("$TAG 采样${index + 1}/${delays.size} $msg")
            // Example: a reply of verdict=OK;chrome=90;appLen=512 gives OK. A reply without
            // verdict= gives an empty string, so the sample is only logged.
            val verdict = msg.substringAfter("verdict=", "").substringBefore(';')
            // 到达明确判定（非 LOADING）或最后一轮则停止后续采样
            if (verdict.isNotEmpty() && verdict != "LOADING") {
                // ESM_UNSUPPORTED, SYNTAX_UNSUPPORTED and OK settle at once. BLANK_APP_EMPTY
                // settles only on the last round (index 2 of 3), which gives earlier rounds time
                // for the app to render. LOADING never settles, even on the last round, so the run
                // then ends with no conclusion line.
                val isDead = verdict == "BLANK_ESM_UNSUPPORTED" ||
                    verdict == "BLANK_SYNTAX_UNSUPPORTED" ||
                    verdict == "OK" ||
                    index == delays.size - 1
                if (isDead) {
                    LogUtils.log("$TAG 判定结论: $verdict  ${verdictHint(verdict)}")
                    settled = true
                    // Removing the callbacks stops the remaining delays from firing. The settled
                    // check at the top of probe covers any sample that still runs.
                    handler.removeCallbacksAndMessages(null)
                }
            }
        }
    }

    /**
     * Passes an empty string to cb when the result is null. If evaluateJavascript throws, it logs
     * the exception class and message and does not rethrow.
     */
    private fun safeEval(wv: WebView, script: String, cb: (String) -> Unit) {
        try {
            wv.evaluateJavascript(script) { cb(it ?: "") }
        } catch (t: Throwable) {
            LogUtils.log("$TAG evaluateJavascript 异常: ${t.javaClass.simpleName}: ${t.message}")
        }
    }

    /** 还原 evaluateJavascript 对字符串结果的 JSON 字面量包装 */
    private fun unescape(raw: String): String {
        // A script that returns nothing or null comes back as the text null, so that case is
        // treated like an empty result.
        if (raw.isEmpty() || raw == "null") return ""
        var s = raw
        if (s.length >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length - 1)
        }
        // Quotes and slashes are unescaped before doubled backslashes. Escaped newlines become
        // spaces so each sample stays on one log line. Example: a quoted result with an escaped
        // inner quote loses its outer quotes and the backslash before the inner quote.
        return s.replace("\\\"", "\"").replace("\\/", "/").replace("\\\\", "\\").replace("\\n", " ")
    }

    private fun chromeMajor(ua: String): String {
        // Keeps only the major version digits after Chrome/, for example Chrome/87.0.4280.101
        // gives 87. An empty or non-Chromium UA gives the unknown label.
        val m = Regex("Chrome/(\\d+)").find(ua) ?: return "未知(非 Chromium 内核?)"
        return m.groupValues[1]
    }

    private fun webViewProvider(ctx: Context): String = try {
        // From API 26 the platform reports the active provider package, and either part may print
        // as null. Older devices assume the standard Google WebView package and look up its
        // version. If that package is missing, the lookup throws and the catch returns unknown
        // with the exception class name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val p = WebView.getCurrentWebViewPackage()
            "${p?.packageName}:${p?.versionName}"
        } else {
            "com.google.android.webview:" +
                ctx.packageManager.getPackageInfo("com.google.android.webview", 0).versionName
        }
    } catch (t: Throwable) {
        "未知(${t.javaClass.simpleName})"
    }

    /**
     * Maps a settled verdict to a readable hint for the conclusion line. LOADING and unrecognised
     * values give an empty hint.
     */
    private fun verdictHint(verdict: String): String = when (verdict) {
        "BLANK_ESM_UNSUPPORTED" -> "内核 < Chromium 61，不认 <script type=module>，H5 脚本完全没执行 -> 静默白屏"
        "BLANK_SYNTAX_UNSUPPORTED" -> "内核 61~79，能加载 ESM 但不支持 ?. / ??，主 JS 解析即抛 SyntaxError -> 白屏"
        "OK" -> "页面已渲染，#app 有内容"
        "BLANK_APP_EMPTY" -> "内核版本够，但 #app 无内容，属业务/接口/路由问题（查 token、接口返回、路由参数）"
        else -> ""
    }

    /**
     * PROBE_JS decides in this order. No noModule support means module scripts cannot run. An
     * empty or missing #app plus a failed optional-chaining compile means a syntax gap. A
     * non-empty #app is OK. An empty #app after readyState complete is an app-level blank.
     * Anything else is still loading. Example: noModule true, appLen 0 and optChain false give
     * BLANK_SYNTAX_UNSUPPORTED. new Function only compiles each snippet, without running it, and
     * throws when the syntax is unsupported.
     */
    companion object {
        /**
         * The hook script guards itself with window.__pinsH5Hooked and returns already on a second
         * injection. It keeps at most 10 errors, and the probe reports only the first 3. It
         * listens in the capture phase because resource load errors do not bubble, so this is how
         * they are recorded with their tag and src or href.
         */
        private const val TAG = "[H5Load]"

        // 页面内「错误收集」钩子：捕获资源加载失败 / JS 异常 / Promise 拒绝，存入 window.__pinsH5Err
        private val HOOK_JS =
            """
            (function () {
              if (window.__pinsH5Hooked) { return 'already'; }
              window.__pinsH5Hooked = true;
              window.__pinsH5Err = [];
              function push(t, m) {
                if (window.__pinsH5Err.length < 10) { window.__pinsH5Err.push(t + ': ' + m); }
              }
              window.addEventListener('error', function (e) {
                if (e && e.target && e.target.tagName) {
                  push('res', e.target.tagName + ' ' + (e.target.src || e.target.href || ''));
                } else {
                  push('js', (e && e.message ? e.message : '?') + ' @' + (e && e.lineno) + ':' + (e && e.colno));
                }
              }, true);
              window.addEventListener('unhandledrejection', function (e) {
                var r = e && e.reason;
                push('promise', (r && (r.stack || r.message)) || String(r));
              });
              return 'installed';
            })()
            """.trimIndent()

        // 页面结构探针 + 内核现代 JS 语法支持探针 + 启发式结论
        // 用 new Function 编译代码片段，检测是否支持 ?. / ?? / import()
        private val PROBE_JS =
            """
            (function () {
              var d = document;
              var app = d.getElementById('app');
              var appLen = app ? app.innerHTML.length : -1;
              var bodyLen = d.body ? d.body.innerHTML.length : -1;
              var noModule = ('noModule' in HTMLScriptElement.prototype);
              function can(code) { try { new Function(code); return true; } catch (e) { return false; } }
              var optChain = can('var a={};return a?.b;');
              var nullish = can('var a=null;return a??1;');
              var dynImport = can('return import("a");');
              var globalThisOk = false;
              try { globalThisOk = (typeof globalThis !== 'undefined'); } catch (e) {}
              var verdict;
              if (!noModule) { verdict = 'BLANK_ESM_UNSUPPORTED'; }
              else if (appLen <= 0 && !optChain) { verdict = 'BLANK_SYNTAX_UNSUPPORTED'; }
              else if (appLen > 0) { verdict = 'OK'; }
              else if (d.readyState === 'complete') { verdict = 'BLANK_APP_EMPTY'; }
              else { verdict = 'LOADING'; }
              var m = navigator.userAgent.match(/Chrome\/([0-9]+)/);
              var errs = (window.__pinsH5Err || []).slice(0, 3).join(' | ');
              return 'verdict=' + verdict
                + ';chrome=' + (m ? m[1] : '0')
                + ';appLen=' + appLen
                + ';bodyLen=' + bodyLen
                + ';ready=' + d.readyState
                + ';noModule=' + noModule
                + ';optChain=' + optChain
                + ';nullish=' + nullish
                + ';dynImport=' + dynImport
                + ';globalThis=' + globalThisOk
                + ';scripts=' + (d.scripts ? d.scripts.length : -1)
                + ';err=' + errs;
            })()
            """.trimIndent()
    }
}
