/*
 * Compound view that hosts a vertical RecyclerView of editor blocks backed by an EditAdapter, and
 * forwards insert, content and summary calls to it. It is the adapter's listener: after each edit
 * the adapter names a block, and this view scrolls to it and marks it for focus. A touch listener
 * turns a quick tap on a lone block into focus on that block.
 */
package com.calmevel.baob.views.edit;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.calmevel.baob.R;
import com.calmevel.baob.network.response.model.UrlCard;

import java.util.List;

public class KoalaRichEditor extends RelativeLayout implements EditAdapter.OnComponentAdapterListener {

    private EditAdapter adapter;
    private RecyclerView recyclerView;

    public KoalaRichEditor(Context context) {
        this(context, null);
    }

    public KoalaRichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so the layout and adapter exist whichever constructor the
     * framework calls.
     */
    public KoalaRichEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.layout_rich_editor, this);
        recyclerView = view.findViewById(R.id.id_edit_component);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new EditAdapter(context, this);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press-down records the time; a scroll event resets it to 0, so the release that
                // follows counts as long.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Measured in uptime, the clock touch events use.
                    pressDownTs = SystemClock.uptimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                } else if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                    pressDownTs = 0;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 短按且只有一个输入框时让其获得焦点
                    if (SystemClock.uptimeMillis() - pressDownTs <= 50 && adapter.getItemCount() == 1) {
                        // setFocus(0) rebinds the block with pos 0, which also brings up the
                        // keyboard.
                        adapter.setFocus(0);
                    }
                }
                // Returning false leaves the touch to the RecyclerView and its children.
                return false;
            }
        });

    }

    public void addImage(String path) {
        adapter.addImage(path);
    }

    public void addCard(UrlCard card) {
        adapter.addCard(card);
    }

    /**
     * Time of the last press, or 0 after a scroll event.
     */
    private long pressDownTs;

    public String getDesc() {
        return adapter.getDesc();
    }

    public int getItemCount() {
        return adapter.getItemCount();
    }

    public EditData getItem(int position) {
        return adapter.getItem(position);
    }

    public List<EditData> getList() {
        return adapter.getList();
    }

    public void init(List<EditData> list) {
        adapter.init(list);
    }

    /**
     * Scrolls to the named block and rebinds it as the focus target.
     */
    @Override
    public void changed(int position) {
        recyclerView.smoothScrollToPosition(position);
        adapter.setFocus(position);
    }
}
