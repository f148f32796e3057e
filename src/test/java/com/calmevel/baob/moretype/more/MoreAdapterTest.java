/*
 * Tests how the adapter maps each row to a view type: by the item's class, or by the class a poly
 * link returns. Items whose class has no registration are refused with ViewTypeNotFoundException.
 */
package com.calmevel.baob.moretype.more;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.calmevel.baob.R;
import com.calmevel.baob.moretype.exception.ViewTypeNotFoundException;
import com.calmevel.baob.moretype.link.PolyManager;
import com.calmevel.baob.network.response.model.Division;
import com.calmevel.baob.network.response.model.Footer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MoreAdapterTest {

    @Test
    public void rowViewTypeComesFromItemClassOrPolyLink() {
        MoreAdapter adapter = new MoreAdapter();
        adapter.useGlobalViewType();
        List<Object> rows = new ArrayList<Object>(Arrays.asList(new Footer(), new Division(8, 0), "divider"));
        adapter.setData(rows);
        // The link maps plain strings to Division, so "divider" gets the division layout while
        // other items keep their own class.
        adapter.setPolyLink(new PolyManager() {
            @Override
            public Class onPolyLinkClass(Object item) {
                return item instanceof String ? Division.class : item.getClass();
            }
        });

        // The view type is the layout resource id registered for the class.
        assertEquals(R.layout.item_view_footer, adapter.getItemViewType(0));
        assertEquals(R.layout.item_view_division, adapter.getItemViewType(1));
        assertEquals(R.layout.item_view_division, adapter.getItemViewType(2));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(
                new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(0));
        // The created holder is nested in the same class the adapter has registered for Footer.
        assertEquals(holder.getClass().getEnclosingClass(), adapter.getViewHolderByItem(Footer.class).getClass());
    }

    @Test(expected = ViewTypeNotFoundException.class)
    public void unregisteredItemClassIsRefused() {
        MoreAdapter adapter = new MoreAdapter();
        adapter.setData(Arrays.asList("no view type"));
        // A String with no link and no registration makes the lookup throw.
        adapter.getItemViewType(0);
    }
}
