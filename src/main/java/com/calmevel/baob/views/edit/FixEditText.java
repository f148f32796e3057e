package com.calmevel.baob.views.edit;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.calmevel.baob.R;
import com.calmevel.baob.utils.DisplayMetricsTools;

/**
 * Text field of the rich editor. It reports a delete pressed with the cursor at the very start,
 * from a hardware key or the soft keyboard, so the editor can join it to the text above.
 */
public class FixEditText extends EditText {

    private Runnable onDeleteFront;

    public FixEditText(Context context) {
        super(context);
        // Built in code, so it sets its own look: no underline, the editor's margins and text size.
        setBackgroundDrawable(null);
        int padding = DisplayMetricsTools.getDimen(R.dimen.horizontal_margin);
        setPadding(padding, DisplayMetricsTools.dp2px(8), padding, DisplayMetricsTools.dp2px(8));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setGravity(Gravity.TOP | Gravity.LEFT);
    }

    void setOnDeleteFront(Runnable onDeleteFront) {
        this.onDeleteFront = onDeleteFront;
    }

    /**
     * True (and reported) when nothing is selected and the cursor is at the start.
     */
    private boolean deleteFront() {
        if (getSelectionStart() == 0 && getSelectionEnd() == 0 && onDeleteFront != null) {
            onDeleteFront.run();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && deleteFront()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (connection == null) {
            return null;
        }
        return new InputConnectionWrapper(connection, true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Soft keyboards delete through here; at the start there is nothing before it.
                if (beforeLength == 1 && afterLength == 0 && deleteFront()) {
                    return true;
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }
}
