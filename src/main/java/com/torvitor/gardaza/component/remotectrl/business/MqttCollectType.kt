/*
 * Numeric Type codes for CollectEegMqtt.type; InsDataDemo's samples use 3 and 5.
 */
package com.torvitor.gardaza.component.remotectrl.business

object MqttCollectType {
    const val file_header = 1
    const val response_data = 2
    const val controller_ins = 3
    const val error_result = 4
    const val change_mode = 5
}
