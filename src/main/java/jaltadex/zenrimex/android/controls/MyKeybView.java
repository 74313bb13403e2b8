package jaltadex.zenrimex.android.controls;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The on-screen numeric keypad of numeric and free-text questions. It is a KeyboardView that the
 * question builds in code (attributes null) and fills with the keyboards in res/xml; key presses
 * go to the question's OnKeyboardActionListener.
 */
public class MyKeybView extends KeyboardView
{
	public MyKeybView(Context inContext, AttributeSet inAttrs)
	{
		super(inContext, inAttrs);
	}
}
