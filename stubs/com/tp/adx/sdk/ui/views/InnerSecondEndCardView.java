/*
 * Stand-in for the TradPlus ADX end card view (see TradPlusSdk): the bare type and its card click
 * callback, for the picture listeners.
 */
package com.tp.adx.sdk.ui.views;

public class InnerSecondEndCardView {
    public interface CardClickCallback {
        void onCardClick(String type);
    }
}
