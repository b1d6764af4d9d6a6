/*
 * Stand-in for the TradPlus ADX scroll detail view (see TradPlusSdk): the bare type.
 */
package com.tp.adx.sdk.ui.views;

public class InnerScrollDetailView {
}
