package com.torvitor.gardaza.component.evaluation.Business

import android.net.ConnectivityManager

/**
 * The network callback that the evaluation and IPG-update screens register with
 * ConnectivityManager; each overrides onLost to react to a lost connection.
 */
open class NetUtil : ConnectivityManager.NetworkCallback()
