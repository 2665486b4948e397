/*
 * Carries the encrypted flag and plain key that buildPayload reads.
 */
package com.tordelia.pupolar.app.model.network;

/**
 * p解密的参数，如是否加密，加密的密钥
 */

public class CryptoParams {
    boolean encrypted; //p是否加密，登录接口的p没有加密
    String key;
}
