/*
 * Adapter behind the rich editor: an ordered list of EditData blocks, each a text field, an image
 * or a link card, shown by matching holders. Inserting media splits the focused text block at its
 * cursor and puts the media between the halves, always followed by a text block. onDeleteFront
 * does the reverse: it merges a text block into the text two items earlier and drops the media
 * between them. Focus state lives in focusPosition and editText, fed by the text holders'
 * callbacks, and in pos, the item to focus on its next bind. After each edit,
 * OnComponentAdapterListener is told which item to scroll to and focus.
 */
package com.calmevel.baob.views.edit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.R;
import com.calmevel.baob.network.response.model.UrlCard;
import com.calmevel.baob.utils.CardInfo;
import com.calmevel.baob.utils.KeyBoardUtils;
import com.calmevel.baob.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名： EditAdapter
 */

public class EditAdapter extends RecyclerView.Adapter<EditViewHolder> {

    /**
     * Backing list of blocks; the view type of each row comes from its entry here.
     */
    private List<EditData> list;
    private Context context;
    /**
     * Item to focus on its next bind, or -1 for none; setFocus and onDeleteFront set it, and each
     * insert clears it before the listener sets the new target.
     */
    private int pos = -1;
    /**
     * Index of the text block that last reported focus; inserts go right after it, and only it may
     * write typed text back.
     */
    private int focusPosition = 0;
    /**
     * Field of the block at focusPosition, read for its cursor position when splitting text.
     */
    private EditText editText;

    private OnComponentAdapterListener listener;

    /**
     * Starts with one empty text block, so there is a field to type in before init is called.
     */
    public EditAdapter(Context context, OnComponentAdapterListener listener) {
        this.context = context;
        this.list = new ArrayList<>();
        EditData editData = new EditData(EditViewHolder.EDIT_TEXT_VIEW);
        list.add(editData);
        this.listener = listener;
    }

    /**
     * Copies the given items into the adapter's own list, replacing what was there, then rebinds
     * everything.
     */
    public void init(List<EditData> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list rather than a copy; changing it bypasses the adapter's
     * notifications.
     */
    public List<EditData> getList() {
        return list;
    }

    /**
     * Builds a plain summary in list order: text blocks add their text, each image adds the
     * draft_pic string and each card adds the draft_card string, while any other type adds
     * nothing. For example, [text "Hi", image, text ""] yields "Hi" followed by the picture
     * string.
     */
    public String getDesc() {
        if (list.size() <= 0) {
            return "";
        }
        StringBuilder s = new StringBuilder();
        for (EditData data : list) {
            if (data.type == EditViewHolder.EDIT_TEXT_VIEW) {
                s.append(data.text);
            }
            if (data.type == EditViewHolder.IMAGE_VIEW) {
                s.append(MainApplication.getApp().getString(R.string.draft_pic));
            }
            if (data.type == EditViewHolder.CARD_URL_VIEW ||
                    data.type == EditViewHolder.CARD_APP_VIEW ||
                    data.type == EditViewHolder.CARD_FILE_VIEW ||
                    data.type == EditViewHolder.CARD_MUSIC_VIEW ||
                    data.type == EditViewHolder.CARD_SHOP_VIEW ||
                    data.type == EditViewHolder.CARD_VIDEO_VIEW) {
                s.append(MainApplication.getApp().getString(R.string.draft_card));
            }
        }
        return s.toString();
    }

    public void addImage(String path) {
        // A lone block is bound at full height and may show the hint, so it is rebound here to
        // switch to wrap height once more blocks follow it.
        if (list.size() == 1) {
            notifyItemChanged(0);
        }
        // Drops any earlier focus target so the rebinds below don't refocus it; listener.changed
        // sets the new target.
        pos = -1;
        // With no focused block, the image and a fresh text block are appended at the end, and the
        // new last block is focused.
        if (focusPosition == -1) {
            EditData data = new EditData(EditViewHolder.IMAGE_VIEW);
            data.url = path;
            // getItemCount is the list size, so adding at getItemCount() appends and
            // getItemCount() - 1 is the new index.
            list.add(getItemCount(), data);
            notifyItemInserted(getItemCount() - 1);
            list.add(getItemCount(), new EditData(EditViewHolder.EDIT_TEXT_VIEW));
            notifyItemInserted(getItemCount() - 1);

            listener.changed(getItemCount() - 1);
        } else {
            if (editText != null) {
                int selectPosition = editText.getSelectionStart();

                // If the cursor is inside the text, split there. For example, "hello world" at
                // focusPosition 0 with the cursor at 5 becomes "hello", then the image, then "
                // world" at index 2.
                if (selectPosition != editText.getText().length()) {
                    String s = editText.getText().toString();
                    list.get(focusPosition).text = s.substring(0, selectPosition);
                    notifyItemChanged(focusPosition);

                    EditData data = new EditData(EditViewHolder.IMAGE_VIEW);
                    data.url = path;
                    list.add(focusPosition + 1, data);
                    notifyItemInserted(focusPosition + 1);

                    EditData editData = new EditData(EditViewHolder.EDIT_TEXT_VIEW);
                    editData.text = s.substring(selectPosition, editText.getText().length());
                    list.add(focusPosition + 2, editData);
                    notifyItemInserted(focusPosition + 2);

                    // Scroll to and focus the text block after the image, and track it as focused
                    // so the next insert lands after it.
                    listener.changed(focusPosition + 2);
                    focusPosition += 2;
                    return;
                }
            }
            // With the cursor at the end, or no field recorded, the image and an empty text block
            // are inserted after the focused block.
            EditData data = new EditData(EditViewHolder.IMAGE_VIEW);
            data.url = path;
            list.add(focusPosition + 1, data);
            notifyItemInserted(focusPosition + 1);

            EditData editData = new EditData(EditViewHolder.EDIT_TEXT_VIEW);
            list.add(focusPosition + 2, editData);
            notifyItemInserted(focusPosition + 2);

            listener.changed(focusPosition + 2);
            focusPosition += 2;
        }
    }

    /**
     * Same steps as addImage, except the block's type comes from CardInfo.getTypeByCode(card.type)
     * and the block carries the card; that type must be one of the card view types for a holder to
     * be created and bound.
     */
    public void addCard(UrlCard card) {
        if (list.size() == 1) {
            notifyItemChanged(0);
        }
        pos = -1;
        if (focusPosition == -1) {
            EditData data = new EditData(CardInfo.getTypeByCode(card.type));
            data.card = card;
            list.add(getItemCount(), data);
            notifyItemInserted(getItemCount() - 1);

            list.add(getItemCount(), new EditData(EditViewHolder.EDIT_TEXT_VIEW));
            notifyItemInserted(getItemCount() - 1);

            listener.changed(getItemCount() - 1);
        } else {
            if (editText != null) {
                int selectPosition = editText.getSelectionStart();

                if (selectPosition != editText.getText().length()) {
                    String s = editText.getText().toString();
                    list.get(focusPosition).text = s.substring(0, selectPosition);
                    notifyItemChanged(focusPosition);

                    EditData data = new EditData(CardInfo.getTypeByCode(card.type));
                    data.card = card;
                    list.add(focusPosition + 1, data);
                    notifyItemInserted(focusPosition + 1);

                    EditData editData = new EditData(EditViewHolder.EDIT_TEXT_VIEW);
                    editData.text = s.substring(selectPosition, editText.getText().length());
                    list.add(focusPosition + 2, editData);
                    notifyItemInserted(focusPosition + 2);

                    listener.changed(focusPosition + 2);
                    focusPosition += 2;
                    return;
                }
            }
            EditData data = new EditData(CardInfo.getTypeByCode(card.type));
            data.card = card;
            list.add(focusPosition + 1, data);
            notifyItemInserted(focusPosition + 1);

            EditData editData = new EditData(EditViewHolder.EDIT_TEXT_VIEW);
            list.add(focusPosition + 2, editData);
            notifyItemInserted(focusPosition + 2);

            listener.changed(focusPosition + 2);
            focusPosition += 2;
        }
    }

    /**
     * Text blocks get a FixEditText built in code and wired to textChangeListener; images and
     * cards inflate layouts. All card types share CardLinkViewHolder with one layout per kind, and
     * URL, app and shop cards share the same layout.
     */
    @Override
    public EditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == EditViewHolder.EDIT_TEXT_VIEW) {
            return new TextViewHolder(new FixEditText(context), textChangeListener);
        } else if (viewType == EditViewHolder.IMAGE_VIEW) {
            return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_view_post_image, parent, false));
        } else if (viewType == EditViewHolder.CARD_URL_VIEW || viewType == EditViewHolder.CARD_APP_VIEW ||
                viewType == EditViewHolder.CARD_SHOP_VIEW) {
            return new CardLinkViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_view_card_url_app, parent, false));
        } else if (viewType == EditViewHolder.CARD_MUSIC_VIEW) {
            return new CardLinkViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_view_card_music, parent, false));
        } else if (viewType == EditViewHolder.CARD_VIDEO_VIEW) {
            return new CardLinkViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_view_card_video, parent, false));
        } else if (viewType == EditViewHolder.CARD_FILE_VIEW) {
            return new CardLinkViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_view_card_file, parent, false));
        } else {
            return null;
        }
    }

    /**
     * Marks the item as the focus target and rebinds it, so onBindViewHolder requests focus on its
     * field.
     */
    public void setFocus(int pos) {
        this.pos = pos;
        notifyItemChanged(pos);
    }

    @Override
    public void onBindViewHolder(final EditViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case EditViewHolder.EDIT_TEXT_VIEW:
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) ((TextViewHolder) holder).editText
                        .getLayoutParams();

                // A newly built field may have no params yet, so a screen-wide, wrap-height set is
                // created first.
                if (params == null) {
                    params = new RecyclerView.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                // A lone block fills the list's height so a tap anywhere lands in it; otherwise
                // each block wraps its text.
                if (list.size() == 1 && position == 0) {
                    params.height = RecyclerView.LayoutParams.MATCH_PARENT;
                } else {
                    params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                }
                ((TextViewHolder) holder).editText.setLayoutParams(params);
                ((TextViewHolder) holder).editText.setText(list.get(position).text);
                ((TextViewHolder) holder).editText.setTag(list.get(position));
                ((TextViewHolder) holder).editText.setTextIsSelectable(true);
                ((TextViewHolder) holder).editText.setSelectAllOnFocus(true);

                // The hint shows only when the whole content is a single empty text block.
                if (position == 0 && list.size() == 1 && TextUtils.isEmpty(list.get(0).text)) {
                    ((TextViewHolder) holder).editText.setHint(R.string.hint_publish_topic_desc);
                } else {
                    ((TextViewHolder) holder).editText.setHint("");
                }

                // While pos is 0, the bound field takes focus and the keyboard is shown through
                // postDelayed 100 ms later, rather than during the bind.
                if (pos == 0) {
                    ((TextViewHolder) holder).editText.requestFocus();
                    ((TextViewHolder) holder).editText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeyBoardUtils.showKeyboard(((TextViewHolder) holder).editText);
                        }
                    }, 100);
                }

                // Any non-negative pos focuses only the field at that index.
                if (pos >= 0 && pos == position) {
                    ((TextViewHolder) holder).editText.requestFocus();
                }
                break;

            case EditViewHolder.IMAGE_VIEW:
                EditData data = list.get(position);
                ((ImageViewHolder) holder).bindData(data);
                break;

            case EditViewHolder.CARD_URL_VIEW:
            case EditViewHolder.CARD_APP_VIEW:
            case EditViewHolder.CARD_FILE_VIEW:
            case EditViewHolder.CARD_MUSIC_VIEW:
            case EditViewHolder.CARD_VIDEO_VIEW:
            case EditViewHolder.CARD_SHOP_VIEW:
                // A card block without card data is left as its layout was inflated.
                if (list.get(position).card != null) {
                    CardLinkViewHolder cardLinkViewHolder = (CardLinkViewHolder) holder;
                    cardLinkViewHolder.bindData(list.get(position).card);
                }

                break;
        }
    }

    /**
     * The view type is the block's own type, so EditData.type must be one of EditViewHolder's
     * constants.
     */
    @Override
    public int getItemViewType(int position) {
        return list.get(position).type;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Callbacks from each TextViewHolder, which report adapter positions.
     */
    private TextViewHolder.OnTextChangeListener textChangeListener = new TextViewHolder.OnTextChangeListener() {
        @Override
        public void onTextChanged(int position, String s) {
            // Only the focused block writes text back; reports for any other position are dropped.
            if (focusPosition == position) {
                list.get(position).text = s;
            }
        }

        @Override
        public void onFocusChanged(int position, FixEditText editText) {
            // Records which block and field have focus; addImage and addCard read these to split
            // at the cursor.
            focusPosition = position;
            EditAdapter.this.editText = editText;
        }

        @Override
        public void onDeleteFront(int position, FixEditText editText) {
            // With fewer than three blocks there is no media with text before it to merge into.
            if (list.size() < 3) {
                return;
            }

            // Merges into the text two items back and removes this block and the media between.
            // For example, ["a", image, "b"] at position 2 becomes one block holding "a", a
            // newline, then "b", and focus moves to index 0.
            if (position >= 2) {
                // An empty block contributes nothing, so no stray newline is added.
                if (!StringUtils.isEmpty(editText.getText().toString())) {
                    EditData data = list.get(position - 2);
                    data.text += "\n";
                    data.text += editText.getText().toString();
                }

                // The higher index is removed first so that position - 1 still points at the
                // media.
                list.remove(position);
                notifyItemRemoved(position);

                list.remove(position - 1);
                notifyItemRemoved(position - 1);

                // The merged block becomes the focus target; changed scrolls to it, and the rebind
                // shows its merged text.
                pos = position - 2;

                listener.changed(pos);

                notifyItemChanged(pos);
            }
        }

        @Override
        public void onSetHint() {
            // Rebinds the first block so its hint is worked out again.
            notifyItemChanged(0);
        }
    };

    public EditData getItem(int position) {
        return list.get(position);
    }

    /**
     * Receives the index of the block to scroll to and focus after an edit.
     */
    public interface OnComponentAdapterListener {
        void changed(int position);
    }
}
