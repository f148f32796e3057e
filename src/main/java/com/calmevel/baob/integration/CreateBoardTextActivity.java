/*
 * Edits one text value for a board and posts it back with the caller's adapter position. The
 * intent supplies the toolbar title, any existing text and the position. The text watcher keeps a
 * remaining-character counter against an 80-character cap and clears the error line on every edit.
 * Committing rejects empty or over-long text by showing an error and keeping the screen open;
 * otherwise it posts the text and closes.
 */
package com.calmevel.baob.integration;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.views.MyTextView;
import com.calmevel.baob.views.SoleToolbar;

public class CreateBoardTextActivity extends BaseActivity {
    private EditText text;
    private MyTextView descSize;
    private MyTextView descInfo;
    /**
     * Caller's adapter position; -1 means commit closes the screen without checking or posting
     * anything.
     */
    private int position;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_board_text);
        String title = getIntent().getStringExtra("intent_toolbar_titile");
        String info = getIntent().getStringExtra("intent_board_text");
        position = getIntent().getIntExtra("intent_board_adapter_position", -1);
        SoleToolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle(title);
        descSize = findViewById(R.id.input_text_limit);
        descInfo = findViewById(R.id.input_desc_info);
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
                updateText();
                return false;
            }
        });

        text = findViewById(R.id.create_board_text);
        // The watcher is attached before the initial setText, so it also runs for the prefilled
        // text.
        text.addTextChangedListener(watcher);
        if (!StringUtils.isEmpty(info)) {
            text.setText(info);
            text.setSelection(text.length());
            // The counter shows the characters left; for example, 30 characters of existing text
            // shows 50.
            descSize.setText(String.valueOf(80 - text.length()));
        } else {
            text.setHint(title);
        }
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes editor actions that carry an Enter key event; actions without a key
                // event, such as IME buttons, fall through to the default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        // The counter is made visible only when the title equals the description string. For other
        // titles it keeps its layout visibility, though the watcher still updates its text.
        if (title.equals(getString(R.string.board_desc))) {
            descSize.setVisibility(View.VISIBLE);
        }
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any earlier validation message is cleared as soon as the text changes.
            descInfo.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
            descSize.setText(String.valueOf(80 - s.length()));
            // Past 80 characters the counter turns red and reads negative; for example, 85
            // characters shows -5.
            if (s.toString().length() > 80) {
                descSize.setTextColor(getResources().getColor(R.color.red));
            } else {
                descSize.setTextColor(getResources().getColor(R.color.light));
            }
        }
    };

    private void updateText(){
        if (position != -1) {
            // Each failed check shows its message and returns early, so the screen stays open for
            // correction.
            if (StringUtils.isEmpty(text.getText().toString())) {
                descInfo.setText(R.string.input_null);
                return;
            }
            String temp = text.getText().toString();
            if (temp.length() > 80) {
                descInfo.setText(R.string.board_desc_length_limit);
                return;
            }
            EventBus.getDefault().post(new CreateBoardEvent(temp, position));
        }
        finish();
    }
}
