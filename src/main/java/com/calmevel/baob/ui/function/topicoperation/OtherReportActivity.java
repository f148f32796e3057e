/*
 * Collects free text for the "other" report reason and sends it as a report. The report type and
 * target id come from the intent extras that TopicOperation.reportsDialog sets when the user picks
 * the fourth reason. A TextWatcher keeps isReady in step with whether the field has text, and the
 * commit menu item checks that flag before calling reports. Once the server answers, the screen
 * closes whether the report succeeded or not.
 */
package com.calmevel.baob.ui.function.topicoperation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.ReportsRequest;
import com.calmevel.baob.network.response.GeneralResponse;
import com.calmevel.baob.utils.Constants;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.ReportS;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.views.SoleToolbar;

public class OtherReportActivity extends BaseActivity {

    /**
     * Its current text is sent as "text_reason".
     */
    private EditText publish_report;
    /**
     * False until the field holds at least one character. Whitespace alone still counts as ready.
     */
    private boolean isReady;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_report);
        // Defaults to -1 when the extra is absent.
        final int type = getIntent().getIntExtra("intent_report_type", -1);
        final String id = getIntent().getStringExtra("intent_report_id");
        publish_report = findViewById(R.id.publish_report);
        // Registered before any typing, so isReady follows every edit. It starts false, so
        // committing an untouched field only shows the input_null toast.
        publish_report.addTextChangedListener(watcher);
        SoleToolbar toolbar = findViewById(R.id.custom_toolbar);
        toolbar.setTitle(R.string.other);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setMenu(toolbar, R.menu.menu_commit, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if(isReady){
                    // The reason is looked up from the localized "other" label, the same label
                    // reportsDialog compares to route here.
                    reports(type, id, ReportS.getReportByName(getString(R.string.other)));
                }else {
                    ToastUtil.show(R.string.input_null);
                }
                // Returns true on both branches, so the click counts as handled even when nothing
                // is sent.
                return true;
            }
        });
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable editable) {
            // For example, typing "a" sets isReady true, and deleting back to empty sets it false
            // again.
            isReady = editable.length()>0;
        }
    };

    private void reports(int type, final String id, String reason){
        ReportsRequest request = new ReportsRequest();
        // Only TOPIC_REPORT and REPLY_REPORT are mapped. Any other type sends the report without
        // "reportable_type".
        if(type == Constants.TOPIC_REPORT){
            request.addParams("reportable_type","Topic");
        }else if(type == Constants.REPLY_REPORT){
            request.addParams("reportable_type","Reply");
        }
        request.addParams("reportable_id",id);
        request.addParams("reason", reason);
        // The text is read when commit is tapped, not when the watcher last fired.
        request.addParams("text_reason", publish_report.getText().toString());
        // The task id is "reports" plus the target id, for example "reports42".
        new RequestLogic.Builder()
                .setTaskId("reports" + id)
                .setRequest(request)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if(result.respCode == 0) {
                            ToastUtil.show(R.string.repost_success);
                        }else {
                            // Reads respError.code, so a non-zero response relies on respError
                            // being set.
                            ErrorInfo.showError(result.respError.code);
                        }
                        // finish runs after both success and error, so a failed report also closes
                        // the screen and drops the typed text.
                        finish();
                    }
                })
                .build()
                .execute();
    }
}
