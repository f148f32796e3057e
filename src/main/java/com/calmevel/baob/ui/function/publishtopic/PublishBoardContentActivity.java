/*
 * Collects a topic's title, body, images, links and mentions through PublishBoardContentFragment
 * and turns them into a TopicDetailResponse. Toolbar items go through menuClick. Picked photos
 * come back in onActivityResult and are added to the fragment. A link is parsed by the server and
 * posted as UrlParserEvent. A chosen user arrives as AtChooseEvent and is inserted into the
 * focused row. When images are present, next() fetches a topic STS token before commit(), because
 * the body and attachment URLs are built from it. commit() then either forwards the topic for
 * board selection or uploads images and sends UpdateTopicRequest.
 */
package com.calmevel.baob.ui.function.publishtopic;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.network.koalahttp.ExecuteHelper;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.STSRequest;
import com.calmevel.baob.network.request.UpdateTopicRequest;
import com.calmevel.baob.network.request.UrlParserRequest;
import com.calmevel.baob.network.response.STSResponse;
import com.calmevel.baob.network.response.TopicDetailResponse;
import com.calmevel.baob.network.response.UrlParserResponse;
import com.calmevel.baob.persistence.TopicDatabase;
import com.calmevel.baob.persistence.TopicDraft;
import com.calmevel.baob.ui.fragment.me.DraftUpdateEvent;
import com.calmevel.baob.ui.function.mention.AtChooseActivity;
import com.calmevel.baob.ui.function.mention.AtChooseEvent;
import com.calmevel.baob.utils.Constants;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.SDCardUtil;
import com.calmevel.baob.utils.STSUtils;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;
import com.calmevel.baob.views.SoleToolbar;
import com.calmevel.baob.views.edit.FixEditText;
import com.werb.pickphotoview.PickPhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for writing a topic, hosting PublishBoardContentFragment. A new topic (or one opened
 * from a draft, intent_draft) goes on to TopicBoardSelectActivity or is kept as a draft; a topic
 * being edited (intent_topic_edit) is saved here with UpdateTopicRequest.
 */
public class PublishBoardContentActivity extends BaseActivity {

    /**
     * Created fresh on first launch or recovered from the FragmentManager after recreation; every
     * menu action reads or writes content through it.
     */
    private PublishBoardContentFragment fragment;
    private SoleToolbar toolbar;
    /**
     * Null unless the screen was opened from a draft; its id is carried into saveDraft and passed
     * on to TopicBoardSelectActivity.
     */
    private TopicDraft oldDraft;
    /**
     * Non-null puts the screen in edit mode: it changes the toolbar title, hides the draft item,
     * renames next to save and sends commit() to updateTopic.
     */
    private TopicDetailResponse editTopic;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // clearActivities() after a successful publish closes this screen too.
        MainApplication.addActivity(this);
        setContentView(R.layout.activity_publish_board_content);
        // Both extras are read before the toolbar is set up, since the title and menu depend on
        // editTopic.
        oldDraft = (TopicDraft) getIntent().getSerializableExtra("intent_draft");
        editTopic = (TopicDetailResponse) getIntent().getSerializableExtra("intent_topic_edit");
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(editTopic == null ? R.string.tab_publish : R.string.action_edit);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Every menu click is dispatched by item id to menuClick; returning true marks it handled.
        setMenu(toolbar, R.menu.menu_publish, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                menuClick(item.getItemId());
                return true;
            }
        });
        // An edited topic is saved in place, so it has no draft.
        if (editTopic != null) {
            toolbar.getMenu().findItem(R.id.action_draft).setVisible(false);
            toolbar.getMenu().findItem(R.id.action_next).setTitle(R.string.save);
        }
        // PublishReadyEvent drives whether the next/save item is enabled, and AtChooseEvent
        // carries the mention back from AtChooseActivity.
        EventBus.getDefault().register(publishReadyEventSubscription);
        EventBus.getDefault().register(atChooseEventSubscription);
        // After recreation the FragmentManager has already restored the fragment, so it is looked
        // up by container id rather than added a second time.
        if (savedInstanceState == null) {
            fragment = new PublishBoardContentFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.publish_content, fragment).commit();
        } else {
            fragment = (PublishBoardContentFragment) getSupportFragmentManager().findFragmentById(R.id.publish_content);
        }
    }

    private void menuClick(int id) {
        switch (id) {
            case R.id.action_image:
                // Up to 9 photos, with a camera entry, in a 4-column grid; the selection returns
                // in onActivityResult under PICK_PHOTO_DATA.
                new PickPhotoView.Builder(this).setPickPhotoSize(9).setShowCamera(true).setSpanCount(4).start();
                break;
            case R.id.action_link:
                linkDialog();
                break;
            case R.id.action_at:
                // The chooser answers through AtChooseEvent, not an activity result; the
                // AT_FROM_TOPIC tag lets the subscription ignore choices made for other screens.
                Intent intent = new Intent();
                intent.setClass(this, AtChooseActivity.class);
                intent.putExtra("intent_at_tag", Constants.AT_FROM_TOPIC);
                startActivity(intent);
                break;
            case R.id.action_draft:
                saveDraft();
                break;
            case R.id.action_next:
                next();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful PickPhotoView result is handled; each selected path is appended to the
        // fragment in the order returned.
        if (requestCode == PickPhotoView.PICK_PHOTO_DATA && resultCode == RESULT_OK) {
            List<String> paths = (List<String>) data.getSerializableExtra(PickPhotoView.INTENT_IMG_LIST_SELECT);
            for (String path : paths) {
                fragment.addImage(path);
            }
        }
    }

    /**
     * Asks for a url; its preview comes back as a card through UrlParserEvent.
     */
    private void linkDialog() {
        final EditText input = new EditText(this);
        input.setHint(R.string.link_hint);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_link)
                .setView(input)
                .setNegativeButton(R.string.back, null)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed so that input made only of spaces counts as empty in parseUrl.
                        parseUrl(input.getText().toString().trim());
                    }
                })
                .show();
    }

    private void parseUrl(String url) {
        // An empty url shows input_null and sends no request.
        if (StringUtils.isEmpty(url)) {
            ToastUtil.show(R.string.input_null);
            return;
        }
        // The loading dialog stays up until onResponse, which dismisses it on success and on error
        // alike.
        loadingDialog.showDialog();
        UrlParserRequest request = new UrlParserRequest();
        request.addParams("url", url);
        new RequestLogic.Builder().setTaskId("url_parser").setRequest(request).setListener(new KoalaTaskListener<UrlParserResponse>() {
            @Override
            protected void onResponse(UrlParserResponse result) {
                loadingDialog.dismissDialog();
                // respCode 0 means success; any other code is shown through ErrorInfo and no card
                // is posted.
                if (result.respCode == 0) {
                    EventBus.getDefault().post(new UrlParserEvent(result.card));
                } else {
                    ErrorInfo.showError(result.respError.code);
                }
            }
        }).build().execute();
    }

    /**
     * Keeps the topic as a draft (replacing the draft it was opened from) and closes the screen.
     */
    private void saveDraft() {
        // The fragment builds the draft from the current content; only the id is taken from
        // oldDraft.
        TopicDraft draft = fragment.saveDraftContent();
        if (oldDraft != null) {
            draft.id = oldDraft.id;
        }
        TopicDatabase.saveDraft(draft);
        // Posted after the write so that subscribers reloading drafts find the saved one.
        EventBus.getDefault().post(new DraftUpdateEvent());
        ToastUtil.show(R.string.draft_saved);
        finish();
    }

    /**
     * With local images, a topic STS token is fetched first: the body points at where the images
     * will be uploaded.
     */
    private void next() {
        // An incomplete topic is stopped here with input_null before any network call.
        if (!fragment.isTopicDetailAllowToCommit()) {
            ToastUtil.show(R.string.input_null);
            return;
        }
        final List<String> images = fragment.getImages();
        // Without images no token is needed, so commit receives a null STS response and getContent
        // builds the body from that.
        if (images.isEmpty()) {
            commit(null, images);
            return;
        }
        loadingDialog.showDialog();
        STSRequest request = new STSRequest();
        request.addParams("reason", STSUtils.OSS_TOPIC);
        new RequestLogic.Builder().setTaskId("publish_sts").setRequest(request).setListener(new KoalaTaskListener<STSResponse>() {
            @Override
            protected void onResponse(STSResponse result) {
                loadingDialog.dismissDialog();
                if (result.respCode == 0) {
                    // The token is stored in PreferencesStore and also passed to commit, which
                    // builds upload URLs from it.
                    PreferencesStore.getInstance().saveTopicSTSResponse(result);
                    commit(result, images);
                } else {
                    ErrorInfo.showError(result.respError.code);
                }
            }
        }).build().execute();
    }

    private void commit(STSResponse sts, List<String> images) {
        // Used only as a carrier for title, body and attachment, both for the next screen and for
        // UpdateTopicRequest.
        TopicDetailResponse topic = new TopicDetailResponse();
        topic.title = fragment.getTitle();
        topic.body = fragment.getContent(sts);
        // "image:<url>" of the first image; a local one gets its upload url.
        String attachment = fragment.findFirstAttachment();
        if (attachment != null) {
            int colon = attachment.indexOf(':');
            String url = attachment.substring(colon + 1);
            topic.attachment_type = attachment.substring(0, colon);
            topic.attachment_url = url.startsWith("http") ? url : SDCardUtil.buildUploadImageUrl(sts, url);
        }
        // A new topic goes on to board selection with its images and draft id. An edited topic is
        // saved from this screen.
        if (editTopic == null) {
            Intent intent = new Intent();
            intent.setClass(this, TopicBoardSelectActivity.class);
            intent.putExtra("intent_publish_data", topic);
            // Copied into an ArrayList so the extra is a Serializable list whatever List type
            // getImages returns.
            intent.putExtra("intent_publish_image", new ArrayList<>(images));
            if (oldDraft != null) {
                intent.putExtra("intent_draft", oldDraft.id);
            }
            startActivity(intent);
        } else {
            updateTopic(topic, images);
        }
    }

    /**
     * Uploads the new images, then saves the edited topic; a failed upload saves nothing.
     */
    private void updateTopic(TopicDetailResponse topic, final List<String> images) {
        // Parameters are read from topic on the calling thread, before the background work starts.
        final UpdateTopicRequest request = new UpdateTopicRequest(editTopic.id);
        request.addParams("title", topic.title);
        request.addParams("body", topic.body);
        request.addParams("attachment_url", topic.attachment_url);
        request.addParams("attachment_type", topic.attachment_type);
        loadingDialog.showDialog();
        // The uploads block the background thread one after another; the loop checks failed right
        // after each call, so each upload has finished by then.
        ExecuteHelper.getLogicHelper().executeOnBackground(new Runnable() {
            @Override
            public void run() {
                // A one-element array lets the anonymous listener set a flag the enclosing loop
                // can read, since captured locals must be effectively final.
                final boolean[] failed = {false};
                for (String path : images) {
                    STSUtils.uploadSyncMethod(STSUtils.OSS_TOPIC, path, new STSUtils.STSListener() {
                        @Override
                        public void failure() {
                            failed[0] = true;
                        }
                    });
                    // The first failed upload ends the run: remaining images are skipped and the
                    // update request is never built.
                    if (failed[0]) {
                        loadingDialog.dismissDialog();
                        return;
                    }
                }
                // Reached only when every image uploaded. On success TopicUpdateEvent carries the
                // server's copy of the topic and the screen closes.
                new RequestLogic.Builder().setTaskId("update_topic").setRequest(request).setListener(new KoalaTaskListener<TopicDetailResponse>() {
                    @Override
                    protected void onResponse(TopicDetailResponse result) {
                        loadingDialog.dismissDialog();
                        if (result.respCode == 0) {
                            EventBus.getDefault().post(new TopicUpdateEvent(result));
                            finish();
                        } else {
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                }).build().execute();
            }
        });
    }

    private Subscription<PublishReadyEvent> publishReadyEventSubscription = new Subscription<PublishReadyEvent>() {
        @Override
        public void handleMessage(PublishReadyEvent event) {
            // event.ready is applied directly, so the item is disabled again whenever the fragment
            // reports the topic as not ready.
            toolbar.getMenu().findItem(R.id.action_next).setEnabled(event.ready);
        }
    };

    /**
     * The chosen user goes into the body row being written as "@name"; the fragment keeps the id
     * that name is published with.
     */
    private Subscription<AtChooseEvent> atChooseEventSubscription = new Subscription<AtChooseEvent>() {
        @Override
        public void handleMessage(AtChooseEvent event) {
            // The focused view decides where the mention goes; if focus is not on a FixEditText
            // row, the choice is dropped.
            View focus = getWindow().getDecorView().findFocus();
            if (event.tag == Constants.AT_FROM_TOPIC && event.user != null && focus instanceof FixEditText) {
                EditText row = (EditText) focus;
                // getSelectionEnd returns -1 when there is no cursor, so Math.max moves that case
                // to the start. For example, with the cursor at 5 in "hello world" and user bob,
                // the row becomes "hello@bob  world".
                row.getText().insert(Math.max(row.getSelectionEnd(), 0), "@" + event.user.username + " ");
            }
        }
    };
}
