/*
 * Guards the three TextView calls that lay out text (measuring, gravity and setting text) so an
 * IndexOutOfBoundsException from the platform gets two retries: first with every
 * MetricAffectingSpan removed, then with the text reduced to a plain String. A third failure
 * propagates to the caller.
 */
package jaltadex.zenrimex.android.renderers;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.MetricAffectingSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that falls back to plainer text when the platform throws
 * IndexOutOfBoundsException for spanned text.
 */
public class JellyBeanFixedTextView extends TextView {

    public JellyBeanFixedTextView(Context inContext, AttributeSet inAttrs, int inDefStyle) {
        super(inContext, inAttrs, inDefStyle);
    }

    public JellyBeanFixedTextView(Context inContext, AttributeSet inAttrs) {
        super(inContext, inAttrs);
    }

    public JellyBeanFixedTextView(Context inContext) {
        super(inContext);
    }


    /**
     * The retries replace the view's text through setText, which goes through the guarded override
     * below, so the simplified text stays after measuring.
     */
    @Override
    protected void onMeasure(int inWidthMeasureSpec, int inHeightMeasureSpec) {
        try{
            super.onMeasure(inWidthMeasureSpec, inHeightMeasureSpec);
        }catch(IndexOutOfBoundsException iobex){
            try{
                setText(DeSpanText(getText()));
                super.onMeasure(inWidthMeasureSpec, inHeightMeasureSpec);
            }catch(IndexOutOfBoundsException iobex2){
                setText(getText().toString());
                super.onMeasure(inWidthMeasureSpec, inHeightMeasureSpec);
            }
        }

    }

    @Override
    public void setGravity(int inGravity) {
        try{
            super.setGravity(inGravity);
        }catch(IndexOutOfBoundsException iobex){
            try{
                setText(DeSpanText(getText()));
                super.setGravity(inGravity);
            }catch(IndexOutOfBoundsException iobex2){
                setText(getText().toString());
                super.setGravity(inGravity);
            }
        }

    }


    /**
     * Falls back from the caller's text rather than getText(), so spans are dropped only when
     * setting them fails.
     */
    @Override
    public void setText(CharSequence inText, BufferType inType) {
        try{
            super.setText(inText, inType);
        }catch(IndexOutOfBoundsException iobex){

            try{
                super.setText(DeSpanText(inText), inType);
            }catch(IndexOutOfBoundsException iobex2){
                super.setText(inText.toString(), inType);
            }
        }
    }



    /**
     * Copies the text into a SpannableString and removes only the spans that change text metrics,
     * such as size or typeface; color and other non-metric spans stay.
     */
    private Spannable DeSpanText(CharSequence inText) {

        Spannable spannable = new SpannableString(inText);
        MetricAffectingSpan[] spans = spannable.getSpans(0, spannable.length(), MetricAffectingSpan.class);
        for (MetricAffectingSpan span : spans) {
            spannable.removeSpan(span);
        }
        return spannable;
    }

}
