package com.torvitor.gardaza.component.home.business

// 是否加入频道和用户列表
data class ChannelStatusBean(
        val channel_exist: Boolean,
        val mode: Int,
        val total: Int,
        val users: List<Long>
)
