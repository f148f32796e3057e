/*
 * Formats text and times for display: relative and absolute time labels, HTML escaping with URL
 * and mention anchors, and SpannableStrings whose URLs and @names become clickable. The four
 * static patterns are shared across methods. Url_PATTERN feeds strToLink, textFormat and checkUrl.
 * AT_PATTERN matches the stored "@[id:name]" mention form that AtFormat builds and that AtParse
 * and atSpan rewrite. AT_NAME matches the plain "@name" that AtParse leaves behind. textFormat
 * runs AtParse first so that its MyAtSpan spans sit on "@name"; MyURLSpan sends links either to
 * the topic screen or to a custom tab. Time helpers read timestamps in the device's default time
 * zone.
 */
package com.calmevel.baob.utils;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.R;
import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.ui.fragment.home.TopicDetailActivity;
import com.calmevel.baob.ui.fragment.me.MyProfileActivity;
import com.calmevel.baob.ui.function.web.WebViewCallback;
import com.calmevel.baob.views.LabelClickText;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Used with find() by strToLink and textFormat and with matches() by checkUrl, so in checkUrl
     * the whole string must fit the pattern.
     */
    private static Pattern Url_PATTERN = Pattern.compile("[(http(s)?):\\/\\/(www\\.)?a-zA-Z0-9@:%._\\+~#=]{2,256}\\.[a-z]{2,6}\\b([-a-zA-Z0-9@:%_\\+.~#?&//=]*)");
    /**
     * Stored mention form: "@[", a 32-character id, ":", a name made of letters, digits, "_", "-"
     * or CJK characters, then "]".
     */
    private static Pattern AT_PATTERN = Pattern.compile("@\\[[A-za-z0-9]{32}:[A-Za-z0-9_\\-\\u4e00-\\u9fa5]+\\]");
    private static Pattern AT_NAME = Pattern.compile("@[\\u4e00-\\u9fa5\\w\\-]+");
    /**
     * An optional country code of one or two digits, a three-digit area code that may be in
     * parentheses, then three and four digits, each part optionally separated by a space, "-" or
     * ".".
     */
    private static Pattern PHONE_NUM = Pattern.compile("(\\+?( |-|\\.)?\\d{1,2}( |-|\\.)?)?(\\(?\\d{3}\\)?|\\d{3})( |-|\\.)?(\\d{3}( |-|\\.)?\\d{4})");

    public static boolean isEmpty(String src){
        return TextUtils.isEmpty(src);
    }

    /**
     * Builds a relative label for a past millisecond timestamp. Day buckets compare calendar days
     * from midnight to midnight, while the hour, minute and second labels use exact elapsed
     * seconds. For example, a timestamp three calendar days back at any hour gives dayDiff 259200,
     * which is over 172800, so three_days_ago is chosen.
     */
    public static String compTime(long comp) {

        Calendar now = Calendar.getInstance();
        Calendar before = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        before.setTimeInMillis(comp);

        // Elapsed seconds, taken before truncation.
        long secDiff = (now.getTime().getTime() - before.getTime().getTime()) / 1000;

        // Truncating both calendars to midnight makes dayDiff count day boundaries crossed rather
        // than 24-hour periods.
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        before.set(Calendar.HOUR_OF_DAY, 0);
        before.set(Calendar.MINUTE, 0);
        before.set(Calendar.SECOND, 0);
        before.set(Calendar.MILLISECOND, 0);

        long dayDiff = (now.getTime().getTime() - before.getTime().getTime()) / 1000;
        // More than seven calendar days back shows a date instead of a label. MONTH is zero-based,
        // hence the +1; the year is added only when it differs from the current year. Exactly
        // seven days, dayDiff 604800, still falls to seven_days_ago.
        if (dayDiff > 7 * 24 * 3600) {

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(comp);

            int year = calendar.get(Calendar.YEAR);
            if (year != now.get(Calendar.YEAR)) {
                return String.valueOf(calendar.get(Calendar.YEAR)) + "/" + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "/" + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            }
            return String.valueOf(calendar.get(Calendar.MONTH) + 1) + "/" + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        } else if (dayDiff > 6 * 24 * 3600) {
            return MainApplication.getApp().getString(R.string.seven_days_ago);
        } else if (dayDiff > 5 * 24 * 3600) {
            return MainApplication.getApp().getString(R.string.six_days_ago);
        } else if (dayDiff > 4 * 24 * 3600) {
            return MainApplication.getApp().getString(R.string.five_days_ago);
        } else if (dayDiff > 3 * 24 * 3600) {
            return MainApplication.getApp().getString(R.string.four_days_ago);
        } else if (dayDiff > 2 * 24 * 3600) {
            return MainApplication.getApp().getString(R.string.three_days_ago);
        } else if (dayDiff > 24 * 3600) {
            return MainApplication.getApp().getString(R.string.two_days_ago);
        }
        // Reached when the calendar days differ by at most one. For example, from 08:00 yesterday
        // to 10:00 today gives secDiff 93600, so the one-day label is used instead of hours.
        if (secDiff > 24 * 3600) {
            return MainApplication.getApp().getString(R.string.one_days_ago);
        }
        // Under a day, whole hours come first, then whole minutes, then seconds, each truncated.
        // For example, secDiff 5400 gives 1 hour and secDiff 119 gives 1 minute.
        int t = (int) (secDiff / 3600);
        if (t > 0) {
            return t + MainApplication.getApp().getString(R.string.hour_ago);
        }
        t = (int) (secDiff / 60);
        if (t > 0) {
            return t + MainApplication.getApp().getString(R.string.minute);
        }
        // A timestamp at or after the current time gives secDiff of zero or less, so it falls
        // through to the "soon" label.
        if (secDiff > 0) {
            return secDiff + MainApplication.getApp().getString(R.string.second);
        }
        return MainApplication.getApp().getString(R.string.soon);
    }

    /**
     * Buckets the time from anchor to comp, both in milliseconds, into fixed labels. Over 8 days
     * gives "永久", over 2 days gives "7天", 2 hours or more gives "1天", any other positive gap gives
     * "1小时", and zero or negative gives "永久". For example, comp 3 hours after anchor gives diff
     * 10800, which is at least 7200, so "1天".
     */
    public static String compTime(long comp, long anchor) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(anchor);
        long diff = (comp - anchor) / 1000;
        if (diff > 8 * 24 * 3600) {
            return "永久";
        } else if (diff > 2 * 24 * 3600) {
            return "7天";
        } else if (diff >= 2 * 3600) {
            return "1天";
        } else if (diff > 0) {
            return "1小时";
        }
        return "永久";
    }

    /**
     * Reads an asset file line by line and joins the lines with their line breaks dropped. Any
     * exception, such as a missing file, ends the read and returns whatever was gathered so far,
     * which is the empty string if nothing was read.
     */
    public static String getFromAssets(Context context, String fileName) {
        String Result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(
                    context.getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                Result += line;
            bufReader.close();
            inputReader.close();
        } catch (Exception e) {

        }
        return Result;
    }

    /**
     * Caps displayed counts: 10000 and above show as "9999+", and any other value, negatives
     * included, shows as its decimal form.
     */
    public static String collapseNum(int num) {
        String result;
        if (num > 9999) {
            result = "9999+";
        } else {
            result = String.valueOf(num);
        }
        return result;
    }

    /**
     * Linear search with equals that stops at the first match; an empty list gives false.
     */
    public static boolean inStringArray(List<String> list, String element) {
        boolean result = false;
        for (String e : list) {
            if (e.equals(element)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Highlights the first keyword wrapped in em tags. The tags around that keyword are removed
     * everywhere they occur, and every occurrence of the keyword in the result gets the search_key
     * color. For example, "a <em>cat</em> and cat" becomes "a cat and cat" with both "cat"
     * colored. Without an opening tag and a later closing tag, the text is returned unstyled.
     */
    public static SpannableString getSearchText(Context context, String text) {
        SpannableString string;
        int indexStart = text.indexOf("<em>");
        int indexEnd = text.indexOf("</em>", indexStart);
        if (indexStart == -1 || indexEnd == -1) {
            string = new SpannableString(text);
        } else {
            int resColor = context.getResources().getColor(R.color.search_key);
            // The +4 skips the four characters of the opening tag.
            String keyword = text.substring(indexStart + 4, indexEnd);
            // Quoting makes regex characters in the keyword match literally.
            Pattern SEARCH_PATTERN = Pattern.compile(Pattern.quote(keyword));
            String str = text.replace("<em>" + keyword + "</em>", keyword);
            string = new SpannableString(str);
            Matcher tag = SEARCH_PATTERN.matcher(string);
            while (tag.find()) {
                String tagMatch = tag.group();
                int start = tag.start();
                string.setSpan(new ForegroundColorSpan(resColor), start, start + tagMatch.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return string;
    }

    /**
     * Replaces the four characters " & < > with entities and each newline with a br tag, so that
     * user text can be embedded as HTML text.
     */
    public static String escapeHtmlString(String src) {
        StringBuilder result = new StringBuilder();
        for (char c : src.toCharArray()) {
            switch (c) {
                case '"':
                    result.append("&quot;");
                    break;
                case '&':
                    result.append("&amp;");
                    break;
                case '<':
                    result.append("&lt;");
                    break;
                case '>':
                    result.append("&gt;");
                    break;
                default:
                    result.append(c);
                    break;
            }
        }
        return result.toString().replaceAll("\n", "<br>");
    }

    /**
     * Fills tv with the name in bold black, followed by the content from textFormat. The movement
     * method is set first so that the ClickableSpans added by textFormat can receive taps.
     */
    public static LabelClickText getRepliesText(String name, String content, LabelClickText tv) {
        tv.setMovementMethod(LabelClickText.LocalLinkMovementMethod.getInstance());
        Resources res = MainApplication.getApp().getResources();
        SpannableString spannableName = new SpannableString(name);
        SpannableString spannableContent = StringUtils.textFormat(content);
        spannableName.setSpan(new ForegroundColorSpan(res.getColor(R.color.black)),
                0, spannableName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableName.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                0, spannableName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setText(spannableName);
        tv.append(spannableContent);
        return tv;
    }

    /**
     * Puts the trimmed text on the system clipboard.
     */
    public static void copy(String content, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content.trim());
    }

    public static String strToLink(String str) {
        Matcher matcher = Url_PATTERN.matcher(str);
        String escapeHtmlString = StringUtils.escapeHtmlString(str);

        Set<String> urls = new HashSet<>();
        while (matcher.find()) {
            String urlString = matcher.group();
            // replace already swapped every copy of this URL, so a repeated match is skipped.
            if (!urls.add(urlString)) {
                continue;
            }
            String schemeUrl = urlString;
            if (!urlString.startsWith("http")) {
                schemeUrl = "http://" + urlString;
            }
            String aHtml = "<a href=\"" + schemeUrl + "\">" + urlString + "</a>";

            String escapeHtmlUrl = StringUtils.escapeHtmlString(urlString);

            escapeHtmlString = escapeHtmlString.replace(escapeHtmlUrl, aHtml);
        }
        return escapeHtmlString;
    }

    public static String atSpan(String str) {
        Matcher at = AT_PATTERN.matcher(str);
        while (at.find()) {
            String atStr = at.group();
            String aHtml = "<a href=\"http://" + atStr + "\">" + atStr + "</a>";
            str = str.replace(atStr, aHtml);
        }
        return str;
    }

    public static SpannableString textFormat(String str) {
        // Skips the rewrite when there is no "@"; AT_PATTERN could not match anyway.
        if (str.contains("@")) {
            str = StringUtils.AtParse(str);
        }
        SpannableString spannable = new SpannableString(str);
        Matcher url_matcher = Url_PATTERN.matcher(spannable);
        Matcher at = AT_NAME.matcher(spannable);
        while (url_matcher.find()) {
            String url = url_matcher.group();
            String clickUrl = url;
            if (!url.startsWith("http")) {
                clickUrl = "http://" + url;
            }
            int start = url_matcher.start();
            spannable.setSpan(new MyURLSpan(clickUrl), start, start + url.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        while (at.find()) {
            String atUserName = at.group();
            int start = at.start();
            spannable.setSpan(new MyAtSpan(atUserName),
                    start, start + atUserName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static SpannableString textFormatNoti(String str) {
        if (str.contains("@")) {
            str = StringUtils.AtParse(str);
        }
        SpannableString spannable = new SpannableString(str);
        spannable.setSpan(new ForegroundColorSpan(MainApplication.getApp().getResources().getColor(R.color.gray)),
                0, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static String AtParse(String str) {
        String content = str;
        Matcher at = AT_PATTERN.matcher(str);
        while (at.find()) {
            String atStr = at.group();
            String atFormat = atStr.substring(atStr.indexOf(":") + 1, atStr.length() - 1);
            content = content.replace(atStr, "@" + atFormat);
        }
        return content;
    }

    /**
     * Builds the stored mention form with a leading space; AtParse reverses it. AT_PATTERN
     * recognises it only when userId is 32 characters from its id class.
     */
    public static String AtFormat(String name, String userId) {
        return " @[" + userId + ":" + name + "]";
    }

    /**
     * Multiplies ms by 1000, so it is read as a count of seconds, then formats it as "yyyy-MM-dd
     * HH:mm" in the default time zone.
     */
    public static String bannedTime(Long ms) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(new Date(ms * 1000));
    }

    /**
     * Formats a millisecond timestamp as "MM/dd HH:mm" in the default time zone.
     */
    public static String sendTime(Long ms) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm");
        return format.format(new Date(ms));
    }

    public static boolean checkUrl(String url) {
        Matcher url_matcher = Url_PATTERN.matcher(url);
        return url_matcher.matches();
    }

    /**
     * True only when currentTime is strictly after bannedTime, both in milliseconds; equal times
     * count as not expired.
     */
    public static boolean isExpired(long bannedTime, long currentTime) {
        Calendar expiredCalendar = Calendar.getInstance();
        expiredCalendar.setTimeInMillis(bannedTime);
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTimeInMillis(currentTime);
        return nowCalendar.after(expiredCalendar);
    }

    public static boolean isExpired(String expiredTime) {
        Calendar expiredCalendar = null;
        Calendar nowCalendar = null;
        try {
            // The 'Z' is literal text, not a zone. The fields are read in the device time zone and
            // then moved forward 8 hours. One that cannot be read counts as expired.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            Date expiredDate = sdf.parse(expiredTime);
            expiredCalendar = Calendar.getInstance();
            expiredCalendar.setTime(expiredDate);
            // For example, "…T00:00:00Z" read in device time becomes expired from 08:00 device
            // time that day.
            expiredCalendar.add(Calendar.HOUR_OF_DAY, 8);
            nowCalendar = Calendar.getInstance();
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            return nowCalendar == null || nowCalendar.after(expiredCalendar);
        }
    }

    /**
     * Because it uses find(), a phone-shaped substring anywhere in the text is enough to return
     * true.
     */
    public static boolean isTruePhoneNum(String phoneNum) {
        Matcher m = PHONE_NUM.matcher(phoneNum);
        return m.find();
    }

    /**
     * Counts bytes in GB2312, where ASCII characters take one byte and CJK characters take two, so
     * Chinese text weighs double. If the charset is unsupported, the result is 0.
     */
    public static int textLength(String content) {
        int length = 0;
        try {
            byte[] bt = content.getBytes("gb2312");
            length = bt.length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * The view must already have layout params; their width and height are inserted as raw pixel
     * values, for example "w_200,h_100".
     */
    public static String buildImageResize(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return "?x-oss-process=image/resize," +
                "w_" + String.valueOf(params.width) +
                ",h_" + String.valueOf(params.height);
    }

    /**
     * The URL with the resize suffix for the view, or as is when it already has an
     * image-processing query.
     */
    public static String resizeImageUrl(String url, View view) {
        // The check looks for the same prefix that buildImageResize writes, so a URL built here is
        // not resized twice.
        return url.contains("?x-oss-process=image") ? url : url + buildImageResize(view);
    }

    /**
     * 获取url中的域名信息
     */
    private static String getHost(String url) {
        if (url == null || url.trim().equals("")) {
            return "";
        }
        String host = "";
        // The lookbehind's empty alternative lets a match start anywhere, so this returns the
        // first run of dot-separated word characters, such as the host after "//". Input with no
        // such run gives "".
        Pattern p = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+");
        Matcher matcher = p.matcher(url);
        if (matcher.find()) {
            host = matcher.group();
        }
        return host;
    }

    /**
     * oldTs is a decimal count of seconds and may be fractional; "1.5" becomes 1500 ms.
     * Non-numeric text throws NumberFormatException. The comparison is by year, month and day in
     * the default time zone.
     */
    public static boolean sameDate(Calendar newCal, String oldTs) {
        Calendar oldCal = Calendar.getInstance();
        oldCal.setTimeInMillis((long) (Double.parseDouble(oldTs) * 1000));
        return newCal.get(Calendar.MONTH) == oldCal.get(Calendar.MONTH)
                && newCal.get(Calendar.YEAR) == oldCal.get(Calendar.YEAR)
                && newCal.get(Calendar.DAY_OF_MONTH) == oldCal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Picks the badge name from the two lowest bits of the badge flags.
     */
    public static String compUserBadge(int badge) {
        // Worked cases: 2 ("10") and 3 ("11") give admin, while 1 ("1"), 4 ("100") and 5 ("101")
        // give moderator. 0 ("0") gives "". With two or more digits, only the second-lowest bit
        // decides the result.
        String str = Integer.toBinaryString(badge);
        int length = str.length();
        String s;
        if (length <= 0) {
            s = "";
        } else if (length >= 2) {
            String userBadge = str.substring(length - 2, length);
            if (userBadge.charAt(0) == '1') {
                s = "user_badge_admin";
            } else {
                s = "user_badge_moderator";
            }
        } else {
            if (str.charAt(0) == '1') {
                s = "user_badge_moderator";
            } else {
                s = "";
            }
        }
        return s;
    }

    /**
     * URL span drawn in the link color; a tap opens either a topic screen or a custom tab.
     */
    private static class MyURLSpan extends ClickableSpan {
        private String mUrl;

        MyURLSpan(String url) {
            this.mUrl = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#3897F0"));
        }

        @Override
        public void onClick(View widget) {
            // A URL of the form <share host>/post/<id> opens TopicDetailActivity with everything
            // after "/post/" as the topic id. FLAG_ACTIVITY_NEW_TASK is needed because the
            // activity is started from the application context.
            if (mUrl.startsWith(NetworkConstants.getInstance().getShareHost() + "/post/")) {
                String id = mUrl.replace(NetworkConstants.getInstance().getShareHost() + "/post/", "");
                Intent intent = new Intent();
                intent.setClass(MainApplication.getApp(), TopicDetailActivity.class);
                intent.putExtra("intent_topic_id", id);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainApplication.getApp().startActivity(intent);
            } else {
                MainApplication.getCustomTabMan().launchUrl(Uri.parse(this.mUrl), new WebViewCallback());
            }
        }
    }

    private static class MyAtSpan extends ClickableSpan {

        private String mName;

        MyAtSpan(String name) {
            this.mName = name;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#3897F0"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // The length includes the "@", so "@ab" opens a profile and "@a" does nothing.
            if (mName.length() > 2) {
                Intent intent = new Intent();
                intent.setClass(MainApplication.getApp(), MyProfileActivity.class);
                intent.putExtra("intent_userName", mName.substring(1));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainApplication.getApp().startActivity(intent);
            }
        }
    }

}
