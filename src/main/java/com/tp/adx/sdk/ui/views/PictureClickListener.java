/*
 * Forwards a click on the view it is attached to as a card click tagged "picture", sent to the
 * callback given at construction.
 */
package com.tp.adx.sdk.ui.views;

import android.view.View;

public final class PictureClickListener implements View.OnClickListener {


    public final InnerSecondEndCardView.CardClickCallback callback;
    public final InnerScrollDetailView scrollDetailView;

    public PictureClickListener(InnerScrollDetailView scrollDetailView, InnerSecondEndCardView.CardClickCallback callback) {
        this.scrollDetailView = scrollDetailView;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // A null callback makes the click a no-op, so a listener built without one never throws on
        // click.
        if (callback != null) {
            callback.onCardClick("picture");
        }
    }
}
