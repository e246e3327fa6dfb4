// Stand-in for agentweb's WebChromeClient (com.just.agentweb): the platform WebChromeClient under the library's name.
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
