/*
 * Enumerates four telemetry outcomes: COMPLETED, FALLBACK_BLE, HANDSHAKE_ONLY and FAILED.
 */
package com.torvitor.pinsble.utils

enum class PatientTelemetryStatus {
    COMPLETED,
    FALLBACK_BLE,
    HANDSHAKE_ONLY,
    FAILED
}
