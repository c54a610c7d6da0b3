/*
 * Three ordered credit bands, produced from an integer score by CreditUtil.toCreditType.
 */
package com.netease.huatian.module.profile.credit;

public enum CreditType {
    LOW, MID, HIGH
}
