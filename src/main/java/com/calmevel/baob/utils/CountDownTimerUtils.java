/*
 * Drives a countdown on a text view used to ask for a new verification code. While it ticks, the
 * view is unclickable, grey and shows the seconds left, with the first two characters in the focus
 * colour. On finish it shows the retry text in the focus colour and becomes clickable again.
 */
package com.calmevel.baob.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.R;
import com.calmevel.baob.views.MyTextView;

/**
 * 验证码 倒计时类
 */
public class CountDownTimerUtils extends CountDownTimer {
    private MyTextView mTextView;
    private Context context;

    /**
     * @param textView          显示倒计时的视图，同时为整个类提供context。
     * @param millisInFuture    倒计时的总数，单位毫秒。例如 millisInFuture=1000 表示1秒。
     * @param countDownInterval 表示间隔 例如：countDownInterval=1000; 表示每 1000 毫秒触发一次onTick()方法
     */
    public CountDownTimerUtils(MyTextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
        context = textView.getContext();
    }


    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        mTextView.setTextColor(context.getResources().getColor(R.color.gray));
        // Integer division truncates, so 59999 ms left shows 59; the format string must accept a
        // long argument.
        mTextView.setText(String.format(context.getString(R.string.get_auth_code_again_time), millisUntilFinished / 1000));
        SpannableString spannableString = new SpannableString(mTextView.getText().toString());
        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.focus));
        // Colours the first two characters of the formatted text; a text shorter than two
        // characters makes setSpan throw.
        spannableString.setSpan(span, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannableString);
    }


    @Override
    public void onFinish() {
        mTextView.setText(context.getString(R.string.get_auth_code_again));
        mTextView.setClickable(true);
        // The colour is read through the application's resources here, but through the view's
        // context everywhere else.
        mTextView.setTextColor(MainApplication.getApp().getResources().getColor(R.color.focus));
    }

}
