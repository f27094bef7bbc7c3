package com.talrivex.magnifier.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrivex.magnifier.factory.TextConvertor;
import com.talrivex.magnifier.factory.TextLighter;

/**
 * Behaviour shared by the forms: clear buttons, enlarged echoes of the input, buttons enabled by
 * the input.
 */
public class ViewUtil {

    /**
     * Shows the clear image only while the field has focus and text in it.
     */
    public static void updateClearImageVisibility(EditText editText, View clearImage) {
        // Both conditions are needed: a field without focus hides its clear image even when it has
        // text.
        boolean show = editText.hasFocus() && editText.getText().length() > 0;
        clearImage.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The image clears the field when tapped, and shows only while the field has text.
     */
    public static void bindTextCleaner(final EditText editText, final ImageView clearImage) {
        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The watcher below sees the text become empty and hides the image. No separate
                // hide is needed.
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                clearImage.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // The watcher fires only on later changes, so the starting state is set here.
        clearImage.setVisibility(editText.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Echoes the field's text, converted (e.g. a phone number grouped by spaces), in the text
     * view, which shows only while there is text.
     */
    public static void bindTextProjector(final EditText editText, final TextView projector,
                                         final TextConvertor convertor) {
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                project(s.toString(), projector, convertor);
            }
        });
        // Run once now so text already in the field is echoed before any edit.
        project(editText.getText().toString(), projector, convertor);
    }

    private static void project(String text, TextView projector, TextConvertor convertor) {
        // GONE frees the space for empty text, and the convertor is never called with empty text.
        if (TextUtils.isEmpty(text)) {
            projector.setVisibility(View.GONE);
        } else {
            projector.setText(convertor.convert(text));
            projector.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enables the view while the lighter accepts the field's text.
     */
    public static void bingTextLighter(final EditText editText, final View view, final TextLighter lighter) {
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                view.setEnabled(lighter.light(s.toString()));
            }
        });
        // Run once now so the view's enabled state matches text that is already there.
        view.setEnabled(lighter.light(editText.getText().toString()));
    }

    /**
     * Moves the focus (and the cursor) from one field to the other.
     */
    public static void changeFocus(EditText from, EditText to) {
        // Focus is cleared first and requested second, so it ends on `to` wherever clearing had
        // moved it.
        from.clearFocus();
        to.requestFocus();
    }

    /**
     * Colours the progress of a progress bar (for a horizontal bar only the progress layer, not
     * its track).
     */
    public static void tintProgressBarColor(ProgressBar progressBar, int color) {
        // An indeterminate bar draws a different drawable from a determinate one, so the one in
        // use is picked.
        Drawable drawable = progressBar.isIndeterminate()
                ? progressBar.getIndeterminateDrawable() : progressBar.getProgressDrawable();
        if (drawable == null) {
            return;
        }
        if (drawable instanceof LayerDrawable) {
            // Only the progress layer is tinted. The track and any secondary layer keep their
            // colours.
            Drawable progress = ((LayerDrawable) drawable).findDrawableByLayerId(android.R.id.progress);
            if (progress != null) {
                drawable = progress;
            }
        }
        // mutate() so the filter does not reach other bars that share this drawable's state.
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Gives a list inside a scrolling layout the height of all its rows, so it shows them all
     * instead of scrolling on its own.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Before the first layout the list has no width yet, and the rows take their natural one.
        int widthSpec = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView asks the adapter for a fresh row for each position, so every row
            // is measured on its own.
            View item = adapter.getView(i, null, listView);
            // An UNSPECIFIED height lets each row report its full height.
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers lie only between rows. Three rows of 100 with a divider of 2 give 304, and an
        // empty list gives 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * The two callbacks the helpers here do not use are left empty, so each helper overrides
     * afterTextChanged only.
     */
    private static abstract class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int count, int before) {
        }
    }
}
