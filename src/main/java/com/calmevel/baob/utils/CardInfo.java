package com.calmevel.baob.utils;

import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.views.edit.EditViewHolder;

/**
 * Link-card kinds. A card's type and typeI hold one of the codes link, video, music, file, shop,
 * app.
 */
public class CardInfo {

    /**
     * Icon url of a card code ("default" is the picture of a card without thumbnail). A code that
     * is already a url (read back from published HTML) is returned as it is; an unknown code gives
     * "" (no icon).
     */
    public static String getIconByCode(String code) {
        if (StringUtils.isEmpty(code)) {
            return "";
        }
        if (code.startsWith("http://") || code.startsWith("https://")) {
            return code;
        }
        switch (code) {
            case "default":
            case "link":
            case "video":
            case "music":
            case "file":
            case "shop":
            case "app":
                return NetworkConstants.getInstance().getShareHost() + "/images/cards/" + code + ".png";
            default:
                return "";
        }
    }

    /**
     * Editor row type of a card code; an unknown code is shown as a link card.
     */
    public static int getTypeByCode(String code) {
        if (code == null) {
            return EditViewHolder.CARD_URL_VIEW;
        }
        switch (code) {
            case "video":
                return EditViewHolder.CARD_VIDEO_VIEW;
            case "music":
                return EditViewHolder.CARD_MUSIC_VIEW;
            case "file":
                return EditViewHolder.CARD_FILE_VIEW;
            case "shop":
                return EditViewHolder.CARD_SHOP_VIEW;
            case "app":
                return EditViewHolder.CARD_APP_VIEW;
            default:
                return EditViewHolder.CARD_URL_VIEW;
        }
    }
}
