/*
 * Integer codes matching the envelope Type field; InsDataDemo's samples use 3 and 5.
 */
package com.torvitor.pinscomponentremoteprogram.section.data

object MqttCollectType {
    /**
     * 文件头
     */
    const val file_header = 1

    const val response_data = 2

    const val controller_ins = 3

    const val error_result = 4

    const val change_mode = 5

    const val transport_ins = 6

    const val collect_ins = 7

}
