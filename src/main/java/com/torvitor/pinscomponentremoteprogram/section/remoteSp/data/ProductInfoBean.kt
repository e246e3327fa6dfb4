/*
 * Immutable record of product details such as model, versions, status, hash and download links,
 * with equals, hashCode, copy and componentN functions generated from all its properties.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteSp.data

/**
 * No property has a default, so every argument must be passed; only the String?, Long? and Int?
 * properties are declared to accept null, while the rest, including version_code and status, are
 * declared non-null.
 */
data class ProductInfoBean(
    val name: String?,
    val platform_type: Int,
    val model: String?,
    val specification: String?,
    val product_registration_number: String,
    val registrant_manufacturer: String?,
    val company_website: String?,
    val description: String,
    val installation_instruction: String,
    val logo_url: String,
    val last_soft_version: String,
    val version_code: Int,
    val publish_version: String?,
    val full_version: String?,
    val status: Int,
    val production_batch_number: String,
    val publish_date: Long?,
    val expiration_date: Int?,
    val hash_value: String,
    val change_log: String,
    val package_download_url: String,
    val attachment_download_url: String,
    val attachment_name: String,
    val udi_url: String,
    val udi_url_code: String?
)
