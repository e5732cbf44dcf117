package com.obravex.h5.plugin.impl.alipay.domains;

/**
 * Result of an Alipay login (authorisation), handed to AlipayService.AlipayLoginCallBack.onLogin.
 */
public class AlipayAuthResult {
}
