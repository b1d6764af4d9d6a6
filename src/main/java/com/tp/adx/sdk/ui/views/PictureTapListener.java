/*
 * Turns a tap on the attached view into a "picture" card click, delivered to the callback supplied
 * when the listener was built.
 */
package com.tp.adx.sdk.ui.views;

import android.view.View;

public final class PictureTapListener implements View.OnClickListener {


    public final InnerSecondEndCardView.CardClickCallback callback;
    public final InnerScrollDetailView scrollDetailView;

    public PictureTapListener(InnerScrollDetailView scrollDetailView, InnerSecondEndCardView.CardClickCallback callback) {
        this.scrollDetailView = scrollDetailView;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // With no callback supplied, the tap is ignored rather than raising a
        // NullPointerException.
        if (callback != null) {
            callback.onCardClick("picture");
        }
    }
}
