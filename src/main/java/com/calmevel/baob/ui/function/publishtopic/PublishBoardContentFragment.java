/*
 * Lets the signed-in user compose a board topic from a title field and a rich editor of text,
 * image and link-card items. On creation it fills from a topic being edited (its HTML body parsed
 * with Jsoup) or from a saved draft, and finishes the activity when no user id is stored. A title
 * watcher posts PublishReadyEvent as the title's length moves in and out of range. getImages lists
 * local image paths. getContent turns the editor items into HTML, swapping in uploaded image URLs
 * and mention markup; saveDraftContent does the same with a null response, so local paths stay.
 * Bus subscriptions collect picked mentions and append parsed URL cards.
 */
package com.calmevel.baob.ui.function.publishtopic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseFragment;
import com.calmevel.baob.network.response.STSResponse;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.network.response.TopicDetailResponse;
import com.calmevel.baob.network.response.model.UrlCard;
import com.calmevel.baob.persistence.TopicDraft;
import com.calmevel.baob.persistence.TopicDraftContent;
import com.calmevel.baob.ui.function.mention.AtChooseEvent;
import com.calmevel.baob.utils.CardInfo;
import com.calmevel.baob.utils.Constants;
import com.calmevel.baob.utils.DisplayMetricsTools;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.SDCardUtil;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;
import com.calmevel.baob.views.MyTextView;
import com.calmevel.baob.views.edit.EditData;
import com.calmevel.baob.views.edit.EditViewHolder;
import com.calmevel.baob.views.edit.KoalaRichEditor;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class PublishBoardContentFragment extends BaseFragment {
  private KoalaRichEditor editor;
  private EditText title;
  private InputMethodManager imm;
  private AppBarLayout appBarLayout;
  private Map<String, String> userMap;
  /**
   * Runs after every title edit; the color is reset to black first, so a title that drops back to
   * 50 characters or fewer loses the warning color.
   */
  private TextWatcher watcher = new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

      }

      @Override public void afterTextChanged(Editable editable) {
          title.setTextColor(getResources().getColor(R.color.black));

          // Trimmed length, so surrounding spaces never count: "  abc  " gives 3 and posts
          // not-ready.
          int length = title.getText().toString().trim().length();
          // Ready only for 4 to 50 characters; 51 or more also shows the warning color and the
          // limit toast.
          if (length >= 4) {
              if (length > 50) {
                  title.setTextColor(getResources().getColor(R.color.focus));
                  ToastUtil.show(R.string.input_text_limit);
                  EventBus.getDefault().post(new PublishReadyEvent(false));
              } else {
                  EventBus.getDefault().post(new PublishReadyEvent(true));
              }
          } else {
              EventBus.getDefault().post(new PublishReadyEvent(false));
          }
      }
  };

  /**
   * Bound to the main looper; addImage and addCard post through it, so editor and app bar changes
   * run on the main thread whatever thread calls them.
   */
  Handler handler = new Handler(Looper.getMainLooper());

  @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_board_publish, container, false);
      imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      userMap = new HashMap<>();
    editor = root.findViewById(R.id.rich_editor);
    appBarLayout = root.findViewById(R.id.app_bar_layout);
    // A topic passed for editing takes priority over a draft; with neither extra the editor starts
    // empty.
    TopicDraft oldDraft =
        (TopicDraft) getActivity().getIntent().getSerializableExtra("intent_draft");
    TopicDetailResponse detailResponse = (TopicDetailResponse) getActivity().getIntent()
        .getSerializableExtra("intent_topic_edit");
    SimpleDraweeView avatar =
        root.findViewById(R.id.fragment_board_publish_avatar);
    MyTextView author = root.findViewById(R.id.fragment_board_publish_author);
    this.title = root.findViewById(R.id.fragment_board_publish_title);
      title.addTextChangedListener(watcher);

    title.requestFocus();

    title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View view, boolean focus) {
        if (!focus) {
            title.clearFocus();
        }
      }
    });

    SessionResponse sessionResponse = PreferencesStore.getInstance().getUserInfo();
    // Without a stored user id the activity is finished, though the inflated view is still
    // returned.
    if (StringUtils.isEmpty(sessionResponse.id)) {
      getActivity().finish();
    } else {
        avatar.setImageURI(sessionResponse.avatar.url+ StringUtils.buildImageResize(avatar));
      author.setText(sessionResponse.username);
    }

    // fill from the topic being edited, or else from a saved draft
    if (detailResponse != null) {
      this.title.setText(detailResponse.title);
      // Puts the cursor after the prefilled title.
      this.title.setSelection((this.title.length()));
      initEditTopic(detailResponse.body);
    }else if(oldDraft != null){
    this.title.setText(oldDraft.title);
    this.title.setSelection((this.title.length()));
    // An empty body means the draft is rebuilt from its structured contents list; otherwise its
    // HTML body goes through the same parser as an edited topic.
    if (StringUtils.isEmpty(oldDraft.body)) {
      initDraft(oldDraft);
    } else {
      initEditTopic(oldDraft.body);
    }
    }
    return root;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
      // Registering here lets mention picks and parsed URL cards reach this fragment once its
      // views exist.
      EventBus.getDefault().register(atChooseEventSubscription);
      EventBus.getDefault().register(urlParserEventSubscription);
  }

  /**
   * Commit is allowed when there is more than one item, or when the single item has text or an
   * image url; a lone empty text item blocks it. Relies on the editor always holding at least one
   * item.
   */
  public boolean isTopicDetailAllowToCommit() {
    int count = editor.getItemCount();
    return count > 1 || !StringUtils.isEmpty(editor.getItem(0).text) ||  !StringUtils.isEmpty(editor.getItem(0).url);

  }

  public String getTitle() {
    return title.getText().toString();
  }

  public String getContent(STSResponse response) {
    String content = buildHtml(response, editor.getList());
      for (String id : userMap.keySet()) {
          String userName = userMap.get(id);
          String atFormat = StringUtils.AtFormat(userName,id);
          content = content.replace("@" + userName,atFormat);
      }
      return StringUtils.atSpan(content);
  }

  /**
   * Emits one block per editor item, in editor order: text becomes a paragraph passed through
   * strToLink, an image becomes a figure with explicit width and height, and a card item goes to
   * buildCard.
   */
  private String buildHtml(STSResponse response, List<EditData> list) {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < list.size(); i++) {
      EditData v = list.get(i);
      if (v.type == EditViewHolder.EDIT_TEXT_VIEW) {
        String str = v.text;
        result.append("<p>");
        str = StringUtils.strToLink(str);
        result.append(str);
        result.append("</p>");
      } else if (v.type == EditViewHolder.IMAGE_VIEW) {
        result.append("<figure>");
        result.append("<img src=\"");
        String tagPath = v.url;
        // Paths starting with "http" are already remote and kept as is. A null response (draft
        // saving) keeps the local path. Otherwise the upload URL is built from the response, and
        // non-GIF paths get a processing query asking for JPEG output.
        if (tagPath.startsWith("http")) {
          result.append(tagPath);
        } else if (response == null) {
          result.append(v.url);
        } else {
          if (v.url.endsWith(".gif")) {
            result.append(SDCardUtil.buildUploadImageUrl(response, v.url));
          } else {
            result.append(
                SDCardUtil.buildUploadImageUrl(response, v.url) + "?x-oss-process=image/format,jpg/interlace,1");
          }
        }

        result.append("\"");
        result.append(" width=");
        result.append("\"");
        result.append(v.width);
        result.append("\"");
        result.append(" height=");
        result.append("\"");
        result.append(v.height);
        result.append("\">");
        result.append("</figure>");
      } else if (v.card != null) {
        result = buildCard(v, result);
      }
    }
    return result.toString();
  }

  /**
   * Writes the anchor and card markup that initEditTopic reads back: div.msp-card with a src
   * attribute, then card-title, card-intro, card-extra-info (optional icon img plus span) and the
   * card-thumbnail img. Both methods must change together. App, URL, shop and file cards all share
   * the link-card class.
   */
  private StringBuilder buildCard(EditData v, StringBuilder result) {
    result.append(" <a href=\"");
    result.append(escapeHtml(v.card.url));
    result.append("\"");
    result.append(">");
    if (v.type == EditViewHolder.CARD_APP_VIEW || v.type == EditViewHolder.CARD_URL_VIEW
        || v.type == EditViewHolder.CARD_SHOP_VIEW || v.type == EditViewHolder.CARD_FILE_VIEW) {
      result.append(" <div  class=\"msp-card link-card\" ");
    }else if(v.type == EditViewHolder.CARD_MUSIC_VIEW){
      result.append(" <div  class=\"msp-card music-card\" ");
    }else if(v.type == EditViewHolder.CARD_VIDEO_VIEW){
      result.append(" <div  class=\"msp-card video-card\" ");
    }
    result.append("src=\"");
    result.append(escapeHtml(v.card.url));
    result.append("\"");
    result.append(">");
    result.append("<div class=\"card-main\"><div class=\"card-title\">");
    result.append(escapeHtml(v.card.title));
    result.append("</div>");
    result.append("<div class=\"card-intro\">");
    result.append(escapeHtml(v.card.short_desc));
    result.append("</div>");
    result.append("<div class=\"card-extra-info\">");
    // The icon img is written only when CardInfo has an icon for the card's typeI code.
    if (!StringUtils.isEmpty(CardInfo.getIconByCode(v.card.typeI))) {
      result.append("<img src=\"");
      result.append(CardInfo.getIconByCode(v.card.typeI));
      result.append("\"/>");
    }
    result.append("<span >");
    result.append(escapeHtml(v.card.sitename));
    result.append("</span>");
    result.append("</div></div>");
    result.append("<div class=\"card-thumbnail\"><img src=\"");
    // Without a thumbnail, the "default" icon from CardInfo is used instead.
    if (!StringUtils.isEmpty(v.card.thumbnail)) {
      result.append(escapeHtml(v.card.thumbnail));
    } else {
      result.append(escapeHtml(CardInfo.getIconByCode("default")));
    }
    result.append("\"></div>");
    result.append("</div>");
    result.append("</a>");
    return result;
  }

  /**
   * Escapes the five HTML-special characters so card text cannot break the attribute or element
   * markup; for example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Null is returned unchanged.
   */
  private static String escapeHtml(String value) {
    if (value == null) {
      return null;
    }
    StringBuilder out = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&#39;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }

  /**
   * Returns, in editor order, only the image paths that don't start with "http", since remote
   * images need no upload.
   */
  public List<String> getImages() {
    List<String> result = new ArrayList<>();
    for (int i = 0; i < editor.getItemCount(); i++) {
      EditData v = editor.getItem(i);
      if (v.type == EditViewHolder.IMAGE_VIEW) {
        String path = v.url;
        // only local images still need uploading
        if (!path.startsWith("http")) {
          result.add(path);
        }
      }
    }

    return result;
  }

  /**
   * Unlike getImages, takes the first image item whether local or remote, giving for example
   * "image:/sdcard/a.jpg"; null when no image exists.
   */
  public String findFirstAttachment() {
    for (int i = 0; i < editor.getItemCount(); i++) {
      EditData v = editor.getItem(i);
      if (v.type == EditViewHolder.IMAGE_VIEW) {

        return "image:" + v.url;
      }
    }
    return null;
  }

  public void addImage(final String path) {
      handler.post(new Runnable() {
          @Override public void run() {
              // Collapses the app bar with animation so the editor has room before the image is
              // appended.
              appBarLayout.setExpanded(false,true);
              editor.addImage(path);
          }
      });

  }

  public void addCard(final UrlCard card) {
      handler.post(new Runnable() {
          @Override public void run() {
              appBarLayout.setExpanded(false,true);
              editor.addCard(card);
          }
      });

  }

  /**
   * Passing a null response keeps local image paths in the body. The contents list is never filled
   * here, so a saved draft with a non-empty body reopens through initEditTopic.
   */
  public TopicDraft saveDraftContent() {
    TopicDraft draft = new TopicDraft();
    draft.title = title.getText().toString();
    draft.body = getContent(null);
    draft.desc = editor.getDesc();
    return draft;
  }

  /**
   * Maps each stored entry to an editor item; entries whose type is not "text", "img" or "card"
   * are skipped.
   */
  private void initDraft(TopicDraft draft) {
    List<EditData> editDatas = new ArrayList<>();
    List<TopicDraftContent> contents = draft.contents;
    for (int i = 0; i < contents.size(); i++) {
      EditData data = new EditData(EditViewHolder.EDIT_TEXT_VIEW);
      TopicDraftContent content = contents.get(i);
      if (content.type.equals("text")) {
        data.text = content.content;
        editDatas.add(data);
      } else if (content.type.equals("img")) {
        data.type = EditViewHolder.IMAGE_VIEW;
        // Images fill the screen width minus both horizontal margins, and the height keeps the
        // stored aspect: 1080 px wide with 48 px margins gives w = 984, and aspect 1.5 gives h =
        // 656.
        int w = DisplayMetricsTools.getWidthPixels()
            - DisplayMetricsTools.getDimen(R.dimen.horizontal_margin) * 2;
        int h = (int) (w / content.aspect);
        data.url = content.content;
        data.width = w;
        data.height = h;
        editDatas.add(data);
      } else if (content.type.equals("card")) {
        data.card = content.card;
        // The card's view type comes from its stored code via CardInfo.
        data.type = CardInfo.getTypeByCode(data.card.type);
        editDatas.add(data);
      }
    }
    editor.init(editDatas);
  }

  private void initEditTopic(String bodyStr) {
    // <br> is turned into a newline before parsing so line breaks survive as paragraph text. Only
    // the body's direct children are read, and only p, figure and a tags become items.
    Document doc = Jsoup.parseBodyFragment(bodyStr.replace("<br>", "\n"));

    Element body = doc.body();

    Elements allElements = body.children();
    List<EditData> editDatas = new ArrayList<>();
    for (int i = 0; i < allElements.size(); i++) {
      EditData data = new EditData(EditViewHolder.EDIT_TEXT_VIEW);
      Element e = allElements.get(i);
      if (e.tagName().equals("p")) {
        String text = "";
        for (Node node : e.childNodes()) {
          // Child elements add their own text(), which Jsoup normalizes, collapsing whitespace;
          // bare text nodes add their whole text, newlines included.
          if (!node.childNodes().isEmpty()) {
            Element element = (Element) node;
            text += element.text();
          } else {

            if (node instanceof TextNode) {
              TextNode textNode = (TextNode) node;
              text += textNode.getWholeText();
            } else if (node instanceof Element) {
              Element element = (Element) node;
              text += element.text();
            }
          }
        }
        data.text = text;
        editDatas.add(data);
      } else if (e.tagName().equals("figure")) {
        Elements img = e.select("img");
        String path = img.attr("src");
        // A figure is kept only when its img has both width and height; a value that is not an
        // integer makes parseInt throw NumberFormatException.
        if (!StringUtils.isEmpty(img.attr("width")) && !StringUtils.isEmpty(img.attr("height"))) {
          int width = Integer.parseInt(img.attr("width"));
          int height = Integer.parseInt(img.attr("height"));
          data.type = EditViewHolder.IMAGE_VIEW;
          data.url = path;
          data.width = width;
          data.height = height;
          editDatas.add(data);
        }
      } else if (e.tagName().equals("a")) {
        Elements cardE = e.select("div.msp-card");
        if (cardE != null) {
          EditData v = new EditData(EditViewHolder.EDIT_TEXT_VIEW);
          v.card = new UrlCard();
          System.out.println(cardE.hasClass("link-card"));
          // The view type comes from the card class. link-card always maps to the URL card type,
          // so app, shop and file cards come back as URL cards; any other class skips the element.
          if (cardE.hasClass("link-card")) {
            v.type = EditViewHolder.CARD_URL_VIEW;
          }else if(cardE.hasClass("music-card")){
            v.type = EditViewHolder.CARD_MUSIC_VIEW;
          }else if(cardE.hasClass("video-card")){
            v.type = EditViewHolder.CARD_VIDEO_VIEW;
          }else{
            continue;
          }
          // Each field is read from the structure buildCard writes; the url comes from the src
          // attribute on the card div.
          if (!StringUtils.isEmpty(cardE.attr("src"))) {
            v.card.url = cardE.attr("src");
          }
          if (cardE.select("div.card-title") != null) {
            v.card.title = cardE.select("div.card-title").text();
          }
          if (cardE.select("div.card-intro") != null) {
            v.card.short_desc = cardE.select("div.card-intro").text();
          }
          if (cardE.select("div.card-extra-info") != null) {
            v.card.sitename = cardE.select("div.card-extra-info > span").text();
            Elements img = cardE.select("div.card-extra-info > img");
            if (img != null) {
              v.card.typeI = img.attr("src");
            }
          }
          if (cardE.select("div.card-thumbnail") != null) {
            Elements select = cardE.select("div.card-thumbnail");
            Elements img = select.select("img");
            if (img != null) {
              v.card.thumbnail = img.attr("src");
            }
          }
          editDatas.add(v);
        }
      }
    }
      editor.init(editDatas);
  }


    private Subscription<AtChooseEvent> atChooseEventSubscription = new Subscription<AtChooseEvent>(){
        @Override public void handleMessage(AtChooseEvent event) {
          // AT_FROM_TOPIC marks mentions chosen for this publish screen
          if(event.tag == Constants.AT_FROM_TOPIC){
              userMap.put(event.user.id,event.user.username);
          }
        }
    };

    private Subscription<UrlParserEvent> urlParserEventSubscription = new Subscription<UrlParserEvent>(){
        @Override public void handleMessage(UrlParserEvent event) {
            // Goes through addCard, so the card is appended on the main thread after the app bar
            // collapses.
            addCard(event.card);
        }
    };
}
