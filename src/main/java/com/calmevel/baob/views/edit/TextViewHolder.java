/*
 * Wraps one FixEditText as a text item of the editor list and forwards its events to an
 * OnTextChangeListener, keyed by the holder's current adapter position. A TextWatcher reports
 * every edit. For the first item, a change from text to empty while the field has focus also posts
 * onSetHint to run later on the view's queue. Gaining focus and a delete at the start are
 * forwarded together with the field itself. Each callback is dropped while the holder has no
 * adapter position.
 */
package com.calmevel.baob.views.edit;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Text item of the rich editor; it reports edits, focus and a delete at its start to the
 * adapter by position.
 */
public class TextViewHolder extends EditViewHolder {

    FixEditText editText;

    public TextViewHolder(FixEditText editText, final OnTextChangeListener listener) {
        super(editText);
        type = EDIT_TEXT_VIEW;
        this.editText = editText;
        editText.addTextChangedListener(new TextWatcher() {
            // Records whether the text was empty just before this edit, so afterTextChanged can
            // tell clearing the field apart from an edit that leaves an already empty field empty.
            private boolean wasEmpty;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                wasEmpty = s.length() == 0;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // NO_POSITION while the holder has no current adapter position; the edit is then
                // not reported at all.
                final int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                listener.onTextChanged(position, s.toString());
                // The first item shows the hint only when empty; once the user clears it, the
                // adapter works the hint out again. Posted, as this may run inside a bind.
                if (position == 0 && !wasEmpty && s.length() == 0 && TextViewHolder.this.editText.hasFocus()) {
                    // E.g. deleting the only character of "a" in the first item: wasEmpty is false
                    // and the length is now 0, so onSetHint is posted; an edit that leaves an
                    // already empty item empty posts nothing.
                    TextViewHolder.this.editText.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSetHint();
                        }
                    });
                }
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus is reported; losing it is ignored.
                if (hasFocus && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onFocusChanged(getAdapterPosition(), TextViewHolder.this.editText);
                }
            }
        });
        editText.setOnDeleteFront(new Runnable() {
            @Override
            public void run() {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // Reached from FixEditText when delete is pressed with the cursor at offset 0
                    // and nothing selected.
                    listener.onDeleteFront(getAdapterPosition(), TextViewHolder.this.editText);
                }
            }
        });
    }

    public interface OnTextChangeListener {
        void onTextChanged(int position, String s);

        void onFocusChanged(int position, FixEditText editText);

        void onDeleteFront(int position, FixEditText editText);

        void onSetHint();
    }
}
