/*
 * Enumerates the two VIP dialog kinds, each a discounted-price offer.
 */
package com.netease.huatian.module.main.command

enum class VipDialogType {
    /**
     * 特价
     */
    SPECIAL_OFFER,

    /**
     * 续费特价
     */
    RENEW_OFFER
}
