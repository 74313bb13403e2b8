/*
 * Wraps a StateListDrawable so that changes of its current drawable fade instead of switching. On
 * each state change, the old and new current drawables become the two layers of a
 * TransitionDrawable, which draw() shows until a Handler callback clears minTransition after the
 * fade time. With mShouldFadeBothWays every change fades; otherwise only a change of enabled or a
 * loss of pressed, focused or selected does, so gaining those states shows at once. Size and
 * bounds are delegated to the wrapped drawable, and invalidations from the transition are passed
 * on so it keeps animating.
 */
package jaltadex.zenrimex.android.renderers;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Handler;

import java.lang.reflect.Method;

public class TransSLD extends StateListDrawable implements Drawable.Callback {
    /**
     * Fade length in milliseconds, used both for startTransition and for the delay that ends it;
     * compound buttons use FADE_DELAY_COMPOUND.
     */
    private static final int FADE_DELAY = 350;
    private static final int FADE_DELAY_COMPOUND = 175;

    private final StateListDrawable mDrawable;

    private Handler mHandler;
    /**
     * Transition layers: index 0 is the previous current drawable, index 1 the latest one.
     */
    private Drawable[] mStates;
    private TransitionDrawable mTransition;

    private boolean minTransition;// only one transition at a time.

    private final boolean mShouldFadeBothWays;
    private final boolean mShouldCrossFade;
    private final boolean mIsCompoundButton;
    /**
     * was* hold the flags from the last drawable change and is* those of the incoming state set;
     * they are compared only when not fading both ways.
     */
    private boolean wasPressed = false, wasFocused = false, wasSelected = false, isEnabled,
            wasEnabled, isPressed, isFocused, isSelected;

    public TransSLD(final StateListDrawable inDrawable, final boolean inShouldFadeBothWays,
            final boolean inShouldCrossFade, final boolean inIsCompoundButton) {
        super();

        this.mIsCompoundButton = inIsCompoundButton;
        this.mDrawable = inDrawable;

        // The wrapped drawable gets its intrinsic size as bounds and this drawable copies them, so
        // it has a size before a view assigns bounds.
        this.mDrawable.setBounds(0, 0, this.mDrawable.getIntrinsicWidth(), this.mDrawable
                .getIntrinsicHeight());

        this.mShouldFadeBothWays = inShouldFadeBothWays;
        this.mShouldCrossFade = inShouldCrossFade;

        this.setBounds(this.mDrawable.getBounds());

        this.mStates = new Drawable[2];
        this.mStates[0] = inDrawable.getCurrent();
        this.mStates[1] = this.mStates[0];

        // new Handler() binds to the constructing thread's Looper, so construction must happen on
        // a thread that has one, such as the UI thread.
        this.mHandler = new Handler();

        final int[] aStateSet = inDrawable.getState();
        // Seeds the was* flags from the initial state so the first change is compared against it.
        for (int i = 0; i < aStateSet.length; i++)
            if (aStateSet[i] == android.R.attr.state_enabled)
                this.wasEnabled = true;
            else if (aStateSet[i] == android.R.attr.state_pressed)
                this.wasPressed = true;
            else if (aStateSet[i] == android.R.attr.state_focused)
                this.wasFocused = true;
            else if (aStateSet[i] == android.R.attr.state_selected)
                this.wasSelected = true;

        this.invalidateSelf();
    }

    /**
     * Scheduling requests are ignored; the transition advances through invalidateDrawable, which
     * redraws this drawable.
     */
    @Override
    public void unscheduleDrawable(final Drawable who, final Runnable what) {
    }

    @Override
    public void scheduleDrawable(final Drawable who, final Runnable what, final long when) {
    }

    @Override
    public void invalidateDrawable(final Drawable who) {
        this.invalidateSelf();
    }

    @Override
    protected boolean onStateChange(final int[] inStateSet) {
        if ((this.mDrawable != null) && (inStateSet != null)) {
            isFocused = false;
            isPressed = false;
            isSelected = false;
            isEnabled = false;

            // Applying the state makes the wrapped drawable pick its new current drawable, which
            // is then compared with the previous one by identity.
            this.mDrawable.setState(inStateSet);

            // old drawable
            this.mStates[0] = this.mStates[1];
            // new drawable
            this.mStates[1] = this.mDrawable.getCurrent();

            // Only transition when the current drawable actually changed.
            if ((this.mStates[0] != this.mStates[1])) {
                if (this.mShouldFadeBothWays)
                    minTransition = true;
                else {
                    // Going from pressed to released with enabled unchanged gives wasPressed true
                    // and isPressed false, so a fade starts; going from released to pressed
                    // changes none of the compared flags and starts no fade unless one is already
                    // running.
                    for (int i = 0; i < inStateSet.length; i++)
                        if (inStateSet[i] == android.R.attr.state_enabled)
                            isEnabled = true;
                        else if (inStateSet[i] == android.R.attr.state_pressed)
                            isPressed = true;
                        else if (inStateSet[i] == android.R.attr.state_focused)
                            isFocused = true;
                        else if (inStateSet[i] == android.R.attr.state_selected)
                            isSelected = true;

                    // have one of these state flags changed?
                    if (((isEnabled != wasEnabled) || (!isPressed && wasPressed)
                            || (!isFocused && wasFocused) || (!isSelected && wasSelected)))
                        minTransition = true;

                }

                if (minTransition) {

                    mTransition = new TransitionDrawable(this.mStates);

                    this.mTransition.setCrossFadeEnabled(this.mShouldCrossFade);
                    // setPaddingMode exists from API 21; calling it by reflection turns its
                    // absence into an exception handled below, and mode 1 puts both layers in the
                    // same bounds instead of nesting them by padding.
                    if (Build.VERSION.SDK_INT >= 21) {
                        try {
                            Method method = mTransition.getClass().getMethod("setPaddingMode",
                                    int.class);
                            // 0==nest,1==stack
                            method.invoke(this.mTransition, 1);
                            mTransition.setBounds(mDrawable.getBounds());
                        } catch (Exception ex) {
                            // stack wasn't available, just use the layer...
                            mTransition.setBounds(mDrawable.getBounds());
                            // Without stack mode each layer gets the wrapped drawable's bounds
                            // directly.
                            this.mStates[0].setBounds(mDrawable.getBounds());
                            this.mStates[1].setBounds(mDrawable.getBounds());
                        }
                    } else {
                        mTransition.setBounds(this.mDrawable.getBounds());
                    }

                    // With this as callback, the transition's invalidations reach
                    // invalidateDrawable and trigger redraws.
                    this.mTransition.setCallback(this);
                    this.mTransition.startTransition(this.mIsCompoundButton ? FADE_DELAY_COMPOUND
                            : FADE_DELAY);
                    // Posted with the same delay as the fade, so draw() switches back to mDrawable
                    // once the fade has finished.
                    this.mHandler.postDelayed(this.mTransitionEndRunnable,
                            this.mIsCompoundButton ? FADE_DELAY_COMPOUND : FADE_DELAY);
                }
                // Updated only when the current drawable changed.
                wasEnabled = isEnabled;
                wasFocused = isFocused;
                wasPressed = isPressed;
                wasSelected = isSelected;
            }
        }
        this.invalidateSelf();
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        // Size queries delegate to the wrapped drawable, so views size this drawable like the
        // original.
        return this.mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return this.mDrawable.getIntrinsicHeight();
    }

    @Override
    public int getMinimumWidth() {
        return this.mDrawable.getMinimumWidth();
    }

    @Override
    public int getMinimumHeight() {
        return this.mDrawable.getMinimumHeight();
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);
        // A running transition and the wrapped drawable both follow the new bounds, so whichever
        // draw() picks is placed correctly.
        if (this.mTransition != null)
            this.mTransition.setBounds(bounds);
        this.mDrawable.setBounds(bounds);
        this.invalidateSelf();
    }

    private Runnable mTransitionEndRunnable = new Runnable() {
        @Override
        public void run() {
            minTransition = false;
            TransSLD.this.invalidateSelf();
        }
    };

    @Override
    public void draw(final Canvas canvas) {

        // minTransition is set true only where mTransition is created in the same call, so
        // mTransition is non-null here.
        if (this.minTransition) {
            this.mTransition.draw(canvas);
        } else {
            this.mDrawable.draw(canvas);
        }

    }

}
