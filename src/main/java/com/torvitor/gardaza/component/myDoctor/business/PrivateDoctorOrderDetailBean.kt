/*
 * Immutable record of a single private doctor order, holding doctor profile strings, a price, a
 * start and end time span, a status code with its display name, and package usage counts.
 */
package com.torvitor.gardaza.component.myDoctor.business

/**
 * Property names keep their snake_case form as they stand; every string property is nullable,
 * while the numeric ones are non-null, so an absent number cannot be held as null here.
 */
data class PrivateDoctorOrderDetailBean(val id: Long,
                                        val doctor_id: String?,
                                        val doctor_name: String?,
                                        val doctor_face_url: String?,
                                        val position: String?,
                                        val office: String?,
                                        val hospital_name: String?,
                                        val order_id: Long,
                                        val price: Double,
                                        val start_time: Long,
                                        val end_time: Long,
                                        val status: Int,
                                        val status_name: String?,
                                        val createdate: Long,
                                        val package_name: String?,
                                        val package_introduce: String?,
                                        val inquiry_count: Int,
                                        val video_count: Int)
