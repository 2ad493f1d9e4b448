/*
 * Exposes one billing product identifier by aliasing the shared constant in Common, so both names
 * always hold the same value.
 */
package com.bralaro.android.billing.util;

import com.bralaro.app.firsttouch.Common;

/**
 * Billing constants. The purchase state is recorded for the monthly SKU actually sold.
 */
public class ConstantBilling
{
	public static final String SKU_NO_CONSUMABLE_2 = Common.SKU_PREMIUM_BRALARO;
}
