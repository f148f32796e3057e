/*
 * Base holder for editor rows. The constants are the view types shared with EditData.type and
 * EditAdapter, and type records a holder's kind where a subclass sets it.
 */
package com.calmevel.baob.views.edit;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 类名： EditViewHolder
 */

public abstract class EditViewHolder extends RecyclerView.ViewHolder {

    public static final int EDIT_TEXT_VIEW = 0;
    public static final int IMAGE_VIEW = 1;
    public static final int VIDEO_VIEW = 2;
    public static final int CARD_URL_VIEW = 3;
    public static final int CARD_VIDEO_VIEW = 4;
    public static final int CARD_MUSIC_VIEW = 5;
    public static final int CARD_FILE_VIEW = 6;
    public static final int CARD_SHOP_VIEW = 7;
    public static final int CARD_APP_VIEW = 8;

    public int type;

    public EditViewHolder(View itemView) {
        super(itemView);
    }
}
