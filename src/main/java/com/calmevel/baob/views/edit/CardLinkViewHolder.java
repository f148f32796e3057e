/*
 * Holds one card row in the editor list and fills it from a UrlCard: title and short description
 * as text, a thumbnail loaded by URL with a resize suffix, an optional type icon, and the site
 * name. The same holder serves several card layouts, so each layout needs these view ids; a
 * missing id leaves its field null.
 */
package com.calmevel.baob.views.edit;

import android.view.View;
import android.widget.FrameLayout;

import com.calmevel.baob.R;
import com.calmevel.baob.network.response.model.UrlCard;
import com.calmevel.baob.utils.CardInfo;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 类名： CardLinkViewHolder
 */

public class CardLinkViewHolder extends EditViewHolder {

    private MyTextView title;
    private MyTextView desc;
    private MyTextView url;
    private SimpleDraweeView thumb;
    private FrameLayout thumbLayout;
    private SimpleDraweeView typeImage;

    public CardLinkViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.url_title);
        desc = itemView.findViewById(R.id.url_desc);
        url = itemView.findViewById(R.id.url);
        thumb = itemView.findViewById(R.id.url_thumb);
        thumbLayout = itemView.findViewById(R.id.card_thumb_layout);
        typeImage = itemView.findViewById(R.id.card_type_image);
    }

    public void bindData(UrlCard card) {
        title.setText(card.title);
        desc.setText(card.short_desc);

        // An empty thumbnail falls back to the icon looked up for code "default", with the same
        // resize suffix from StringUtils.buildImageResize for this view appended.
        if (StringUtils.isEmpty(card.thumbnail)) {
            thumb.setImageURI(CardInfo.getIconByCode("default") + StringUtils.buildImageResize(thumb));
        } else {
            thumb.setImageURI(card.thumbnail + StringUtils.buildImageResize(thumb));
        }

        // The icon is looked up by typeI, not by type.
        String iconUrl = CardInfo.getIconByCode(card.typeI);

        // With no icon URL for typeI, the icon is set to GONE so it takes up no space in the row.
        if (!StringUtils.isEmpty(iconUrl)) {
            typeImage.setVisibility(View.VISIBLE);
            typeImage.setImageURI(CardInfo.getIconByCode(card.typeI));
        } else {
            typeImage.setVisibility(View.GONE);
        }
        url.setText(card.sitename);

    }
}
