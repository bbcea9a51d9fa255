package com.galmera.ghomecore.pay;

/**
 * Reply holder of the pay verify request. The verify result is read from the reply code alone,
 * so no field of the decrypted data is kept.
 */
public class PayValidateRspInfo {
}
