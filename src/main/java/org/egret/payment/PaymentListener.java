/*
 * Callback interface the bridge's payment listener implements to receive each parsed
 * PaymentRequest.
 */
package org.egret.payment;

public interface PaymentListener {

    void handle(PaymentRequest request);

}
