package com.torvitor.pins_android_log.logFile
