package com.zenvetec.jetscan;

/**
 * How the full features are bought: Google or Samsung in-app billing, a promo code, CyPay, or
 * not at all.
 */
public enum PaymentType {
	NO_PAYMENT, GOOGLE_INAPP, SAMSUNG_INAPP, PROMOCODE_PAYMENT, CYPAY_PAYMENT,
}
