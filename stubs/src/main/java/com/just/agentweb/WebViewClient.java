// Stand-in for agentweb's WebViewClient (com.just.agentweb): the platform WebViewClient under the library's name.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
