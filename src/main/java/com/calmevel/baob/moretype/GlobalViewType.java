/*
 * Maps the Division and Footer model classes to their view types through GlobalLinkManager, so any
 * list that looks up its rows by model class can render these two kinds.
 */
package com.calmevel.baob.moretype;

import com.calmevel.baob.moretype.card.DivisionViewType;
import com.calmevel.baob.moretype.card.FooterViewType;
import com.calmevel.baob.moretype.link.GlobalLinkManager;
import com.calmevel.baob.network.response.model.Division;
import com.calmevel.baob.network.response.model.Footer;

public class GlobalViewType {

    public static void register() {
        GlobalLinkManager.register(Division.class, new DivisionViewType());
        GlobalLinkManager.register(Footer.class, new FooterViewType());
    }
}
