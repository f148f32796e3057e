/*
 * Asks the user to confirm deleting a board, then sends the delete request and reports the
 * outcome. Confirming in the dialog is the only path into deleteBoard. On success a
 * DeleteBoardEvent carrying the same Board is posted on the EventBus; otherwise the server's error
 * code is shown.
 */
package com.calmevel.baob.ui.function.boardoperation;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.calmevel.baob.R;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.HubDeleteBoardRequest;
import com.calmevel.baob.network.response.GeneralResponse;
import com.calmevel.baob.network.response.model.Board;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.eventbus.EventBus;

public class BoardOperation {
    /*删除收藏板提示*/
    public static void deleteBoardDialog(final Board board, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Custom_Dialog);
        // The localized question is a format string, and the board's name is inserted into it.
        builder.setMessage(String.format(context.getString(R.string.board_delete_ask), board.name));
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BoardOperation.deleteBoard(board);
            }
        });
        // The negative button has an empty handler, so it only dismisses the dialog.
        builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    // 删除收藏板
    private static void deleteBoard(final Board board) {
        HubDeleteBoardRequest request = new HubDeleteBoardRequest(board.id);
        // The board id goes both into the request's constructor and into its "id" parameter.
        request.addParams("id", board.id);
        new RequestLogic.Builder().setTaskId("hub_delete_board")
                .setRequest(request)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        // respCode 0 is success. Any other code shows respError.code through
                        // ErrorInfo and posts nothing, so subscribers hear only about deletions
                        // the server accepted.
                        if (result.respCode == 0) {
                            EventBus.getDefault().post(new DeleteBoardEvent(board));
                        } else {
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                }).build().execute();
    }
}
