/*
 * Holds one package's details as an immutable record with nullable text fields.
 */
package com.torvitor.gardaza.component.myDoctor.business

/**
 * As a data class, equality and hashing compare all seven properties.
 */
data class PackageIntroduceBean(val id: Long,
                                val title: String?,
                                val image: String?,
                                val content: String?,
                                val icon: String?,
                                val type: Int,
                                val count: Int)
