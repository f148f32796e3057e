/*
 * Lets the user choose where a board sits among the loaded boards by long-press dragging rows,
 * then posts the chosen 1-based slot back over the event bus. onCreate reads the board, the
 * caller's adapter position and an optional starting slot from the intent, then wires the toolbar,
 * the list, the drag helper and the commit menu before requesting one page of boards. The response
 * fills the shared dataList and, when a slot was given, inserts a named placeholder board there.
 * Drags reorder dataList in place, and committing looks up where the tracked board ended up and
 * posts that slot with the caller's position.
 */
package com.calmevel.baob.integration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.View;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.moretype.card.CreateBoardPositionViewType;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.moretype.more.MoreTypeAsserts;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.BoardsRequest;
import com.calmevel.baob.network.response.BoardsResponse;
import com.calmevel.baob.network.response.model.Board;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.views.SoleToolbar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CreateBoardPositionActivity extends BaseActivity {
    private RecyclerView itemList;
    private MoreAdapter mAdapter;
    private List<Object> dataList;
    /**
     * Adapter position in the caller's list, echoed back in the posted event; -1 means none was
     * given, so committing only closes the screen.
     */
    private int position;
    /**
     * 1-based slot for the new-board placeholder; -1 skips inserting it.
     */
    private int boardPosition;
    /**
     * Board whose final row is reported on commit; it is replaced by the placeholder when a slot
     * is given.
     */
    private Board board;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_board_position);
        board = (Board) getIntent().getSerializableExtra("intent_board");
        position = getIntent().getIntExtra("intent_board_adapter_position", -1);
        boardPosition = getIntent().getIntExtra("intent_board_position", -1);
        // Copy-on-write list shared by the adapter, the network callback and the drag callback; it
        // is set as the adapter's data below, and changes appear after a notify call.
        dataList = new CopyOnWriteArrayList<>();
        SoleToolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle(R.string.board_position_title);
        myToolbar.setNavigationIcon(R.mipmap.icon_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setMenu(myToolbar, R.menu.menu_commit, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                updateBoardPosition();
                return false;
            }
        });

        itemList = findViewById(R.id.create_board_position_list);
        itemList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        itemList.setLayoutManager(mLayoutManager);

        mAdapter = new MoreAdapter();
        mAdapter.useGlobalViewType();
        mAdapter.register(Board.class, new CreateBoardPositionViewType());
        itemList.setAdapter(mAdapter);
        mAdapter.setData(dataList);
        // The helper field is already built here, because instance field initializers run before
        // onCreate.
        itemTouchHelper.attachToRecyclerView(itemList);
        initBoard();
    }

    /**
     * An ArrayList is spread into the list element by element; any other object is added as one
     * row. Every row's type must be registered with the adapter, which the assert checks before
     * the full refresh.
     */
    private void loadData(Object obj) {
        if (obj instanceof ArrayList) {
            dataList.addAll((Collection)obj);
        } else {
            dataList.add(obj);
        }
        MoreTypeAsserts.assertAllRegistered(mAdapter, dataList);
        mAdapter.notifyDataSetChanged();
    }

    private void initBoard() {
        // Only page 1 with 10 items per page is requested. Nothing here asks for later pages.
        requestBoard(1);
    }

    private void requestBoard(final int page) {
        BoardsRequest request = new BoardsRequest();
        request.addParams("page", String.valueOf(page));
        request.addParams("per_page", "10");
        new RequestLogic.Builder()
                .setTaskId("boards")
                .setRequest(request)
                .setListener(new KoalaTaskListener<BoardsResponse>() {
                    @Override
                    protected void onResponse(final BoardsResponse result) {
                        if (result.respCode == 0 ) {
                            loadData(result.boards);
                            // The slot is 1-based. For example, boardPosition 3 puts the
                            // placeholder at index 2, ahead of the board that was there. A slot
                            // past the loaded boards puts it last.
                            if(boardPosition != -1) {
                                board = new Board();
                                board.name = getString(R.string.new_board);
                                int index = Math.min(boardPosition - 1, dataList.size());
                                dataList.add(index, board);
                                mAdapter.notifyItemInserted(index);
                            }
                        } else {
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                })
                .build()
                .execute();
    }

    private void updateBoardPosition() {
        // The lookup runs after any drags, so the index is the tracked board's current row.
        int index = dataList.indexOf(board);
        if (position != -1 && index != -1) {
            // Converts back to a 1-based slot. For example, index 2 posts "3". A board that is not
            // in the list posts nothing, so its slot is kept.
            EventBus.getDefault().post(new CreateBoardEvent(String.valueOf(index + 1), position));
        }
        finish();
    }

    private ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only vertical drags are allowed; the swipe flags are 0, so rows cannot be swiped
            // away.
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Moves the dragged row by swapping it with each neighbour in turn, so the rows in
            // between shift one step and keep their order. For example, moving from 0 to 3 swaps
            // 0-1, 1-2 and 2-3, which leaves the dragged row at 3 and the old rows 1 to 3 at 0 to
            // 2.
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(dataList, i, i +1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(dataList, i, i -1);
                }
            }
            mAdapter.notifyItemMoved(fromPosition, toPosition);
            // Returning true tells the helper the move was applied, so it keeps tracking the drag
            // from the new row.
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }
    });

}
