package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

// Timer task callback for the connection interval change; it takes no action
internal val changeIntervalTask = { _: Long -> }
