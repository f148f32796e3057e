package com.calmevel.baob.views;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Text whose link and @mention spans react to taps, while taps elsewhere on the text fall
 * through to the row it sits in.
 */
public class LabelClickText extends TextView {

    /**
     * Set by LocalLinkMovementMethod while a touch lands on a span.
     */
    private boolean linkHit;

    public LabelClickText(Context context) {
        super(context);
    }

    public LabelClickText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        linkHit = false;
        super.onTouchEvent(event);
        // Only a touch on a span is consumed, so the parent's click listener gets the others.
        return linkHit;
    }

    /**
     * Runs the tapped ClickableSpan and reports the hit to the LabelClickText it serves.
     */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {

        private static LocalLinkMovementMethod instance;

        public static LocalLinkMovementMethod getInstance() {
            if (instance == null) {
                instance = new LocalLinkMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return Touch.onTouchEvent(widget, buffer, event);
            }
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout == null) {
                return false;
            }
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // A touch past the end of a line is not on the span that ends it.
            ClickableSpan[] links = x > layout.getLineRight(line) ? new ClickableSpan[0]
                    : buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length == 0) {
                Selection.removeSelection(buffer);
                return false;
            }
            if (action == MotionEvent.ACTION_UP) {
                links[0].onClick(widget);
            } else {
                Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
            }
            if (widget instanceof LabelClickText) {
                ((LabelClickText) widget).linkHit = true;
            }
            return true;
        }
    }
}
