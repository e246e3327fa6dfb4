package com.torvitor.gardaza.component.buymedicine.model

/**
 * The bare (unwrapped) answer of ApiService.getWeChatUserInfo. No code reads its fields yet, so it
 * holds none.
 */
class WechatUserInfoBean
