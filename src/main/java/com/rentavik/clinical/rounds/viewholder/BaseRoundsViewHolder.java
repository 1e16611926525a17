/*
 * Base for feed card holders: subclasses fill the card from a Talk in bind. They can route
 * navigation through the IntentHandler stored by setActivity, which stays null until that setter
 * is called. The helpers read context and strings from the item view.
 */
package com.rentavik.clinical.rounds.viewholder;

import android.content.Context;
import android.view.View;

import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.ui.activity.IntentHandler;
import com.rentavik.clinical.ui.viewholder.BaseViewHolder;

public abstract class BaseRoundsViewHolder extends BaseViewHolder {

    protected IntentHandler activity;

    public BaseRoundsViewHolder(View itemView) {
        super(itemView);
    }

    public final void setActivity(IntentHandler activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public String getString(int stringRes) {
        return itemView.getResources().getString(stringRes);
    }

    public abstract void bind(Talk talk);
}
