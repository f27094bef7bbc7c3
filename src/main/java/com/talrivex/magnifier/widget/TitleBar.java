/*
 * Inflates a fixed bar layout into itself, then reads the TitleBar attributes once, in the
 * constructor, through one helper per area (background, title, back button, right button) plus the
 * refresh icon, and recycles the array. After that, the public setters change text, visibility and
 * listeners directly on the kept child views. A back click goes to its listener if set, else
 * finishes the hosting activity when the context is one; a right click goes only to its listener.
 * The refresh button gets no click handling here; callers reach it through getRefreshButton.
 */
package com.talrivex.magnifier.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;

/**
 * The bar on top of the screens: a back button on the left, the title (and a subtitle) in the
 * middle, a text or icon button and a refresh button on the right. Set up in layouts with the
 * TitleBar attributes; without a listener the back button finishes the activity.
 */
public class TitleBar extends RelativeLayout {

    public interface OnBackPressedListener {
        void onBackPressed(View view);
    }

    public interface OnRightButtonClickListener {
        void onRightClick(View view);
    }

    private TextView mBackView;
    private TextView mTitleView;
    private TextView mSubtitleView;
    private TextView mRightView;
    private ImageView mRefreshButton;

    /**
     * Both listeners may stay null; the click handlers check for that.
     */
    private OnBackPressedListener mOnBackPressedListener;
    private OnRightButtonClickListener mOnRightButtonClickListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
        mBackView = (TextView) findViewById(R.id.title_bar_back);
        mTitleView = (TextView) findViewById(R.id.title_bar_title);
        mSubtitleView = (TextView) findViewById(R.id.title_bar_subtitle);
        mRightView = (TextView) findViewById(R.id.title_bar_right);
        mRefreshButton = (ImageView) findViewById(R.id.title_bar_refresh);

        // attrs is null when the bar is built through the one-argument constructor.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        initBackground(a);
        initTitle(a);
        initBackButton(a);
        initRightButton(a);
        Drawable refresh = a.getDrawable(R.styleable.TitleBar_refreshButtonDrawable);
        // The refresh icon is made visible only when the layout supplies its drawable; otherwise
        // it keeps the visibility the inflated layout gives it.
        if (refresh != null) {
            mRefreshButton.setImageDrawable(refresh);
            mRefreshButton.setVisibility(VISIBLE);
        }
        a.recycle();

        mBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBackPressedListener != null) {
                    mOnBackPressedListener.onBackPressed(v);
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        mRightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRightButtonClickListener != null) {
                    mOnRightButtonClickListener.onRightClick(v);
                }
            }
        });
    }

    private void initBackground(TypedArray a) {
        Drawable background = a.getDrawable(R.styleable.TitleBar_background);
        // A background from this attribute wins; else one already set, e.g. by android:background
        // on the tag through super, is kept; else the default title color applies.
        if (background != null) {
            setBackgroundDrawable(background);
        } else if (getBackground() == null) {
            setBackgroundColor(getResources().getColor(R.color.bg_app_title));
        }
    }

    private void initTitle(TypedArray a) {
        mTitleView.setText(a.getText(R.styleable.TitleBar_title));
        // One color serves both the title and the subtitle.
        if (a.hasValue(R.styleable.TitleBar_titleColor)) {
            int color = a.getColor(R.styleable.TitleBar_titleColor, 0);
            mTitleView.setTextColor(color);
            mSubtitleView.setTextColor(color);
        }
        if (a.hasValue(R.styleable.TitleBar_titleTextSize)) {
            // getDimensionPixelSize has already converted sp or dp to pixels, so COMPLEX_UNIT_PX
            // keeps the size from being scaled twice.
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    a.getDimensionPixelSize(R.styleable.TitleBar_titleTextSize, 0));
        }
    }

    /**
     * The back button shows its drawable, its text, or else the word "返回".
     */
    private void initBackButton(TypedArray a) {
        Drawable drawable = a.getDrawable(R.styleable.TitleBar_backButtonDrawable);
        CharSequence text = a.getText(R.styleable.TitleBar_backButtonText);
        // A drawable and text may show together; the default text is used only when neither
        // attribute is given.
        if (drawable == null && text == null) {
            text = getResources().getText(R.string.back);
        }
        // A null drawable here clears any left drawable the inflated layout gave the view.
        mBackView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        mBackView.setText(text);
        if (a.hasValue(R.styleable.TitleBar_leftPadding)) {
            mBackView.setPadding(a.getDimensionPixelSize(R.styleable.TitleBar_leftPadding, 0),
                    mBackView.getPaddingTop(), mBackView.getPaddingRight(), mBackView.getPaddingBottom());
        }
        // hasBackButton defaults to true, so the back button shows unless the layout sets it
        // false.
        setBackButtonGone(!a.getBoolean(R.styleable.TitleBar_hasBackButton, true));
    }

    /**
     * The right button shows its text, with the text's left drawable, or its drawable alone; it
     * stays hidden without either.
     */
    private void initRightButton(TypedArray a) {
        CharSequence text = a.getText(R.styleable.TitleBar_rightText);
        Drawable drawable = a.getDrawable(R.styleable.TitleBar_rightTextLeftDrawable);
        // rightTextLeftDrawable wins over rightDrawable; either one ends up to the left of the
        // text.
        if (drawable == null) {
            drawable = a.getDrawable(R.styleable.TitleBar_rightDrawable);
        }
        mRightView.setText(text);
        mRightView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        if (a.hasValue(R.styleable.TitleBar_rightTextSize)) {
            mRightView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    a.getDimensionPixelSize(R.styleable.TitleBar_rightTextSize, 0));
        }
        if (a.hasValue(R.styleable.TitleBar_rightPaddingRight)) {
            mRightView.setPadding(mRightView.getPaddingLeft(), mRightView.getPaddingTop(),
                    a.getDimensionPixelSize(R.styleable.TitleBar_rightPaddingRight, 0), mRightView.getPaddingBottom());
        }
        mRightView.setVisibility(text != null || drawable != null ? VISIBLE : GONE);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
        // The one-argument forms hide the subtitle, so going from setTitle(title, subtitle) back
        // to a plain title removes the second line.
        mSubtitleView.setVisibility(GONE);
    }

    public void setTitle(int titleId) {
        // Resolves the string resource and goes through setTitle(CharSequence), so this also hides
        // the subtitle.
        setTitle(getResources().getText(titleId));
    }

    /**
     * The title with a smaller second line under it (e.g. a product's name and code).
     */
    public void setTitle(String title, String subtitle) {
        mTitleView.setText(title);
        mSubtitleView.setText(subtitle);
        mSubtitleView.setVisibility(VISIBLE);
    }

    public void setRightText(String text, OnRightButtonClickListener listener) {
        mRightView.setText(text);
        // Shows the right view even if it started hidden, and replaces any listener set before,
        // including one from setOnButtonsClickListener.
        mRightView.setVisibility(VISIBLE);
        mOnRightButtonClickListener = listener;
    }

    public void setLeftText(int textId) {
        // Changes only the back view's text; a drawable it has stays.
        mBackView.setText(textId);
    }

    public void setBackButtonGone(boolean gone) {
        // GONE rather than INVISIBLE, so the back view also gives up its space in the layout.
        mBackView.setVisibility(gone ? GONE : VISIBLE);
    }

    public View getBackView() {
        return mBackView;
    }

    /**
     * @return the refresh button, shown when the layout gives it a refreshButtonDrawable
     */
    public ImageView getRefreshButton() {
        return mRefreshButton;
    }

    public void setOnButtonsClickListener(OnRightButtonClickListener listener) {
        // Sets the same field as setRightText, so the later of the two calls wins; unlike
        // setRightText, this does not make the right view visible.
        mOnRightButtonClickListener = listener;
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        mOnBackPressedListener = listener;
    }
}
