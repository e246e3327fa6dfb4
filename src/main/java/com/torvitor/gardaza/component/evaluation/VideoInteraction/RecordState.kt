/*
 * Declares three recording phases in the order calibrate, record, finish.
 */
package com.torvitor.gardaza.component.evaluation.VideoInteraction

enum class RecordState {
    calibrate,
    record,
    finish
}
