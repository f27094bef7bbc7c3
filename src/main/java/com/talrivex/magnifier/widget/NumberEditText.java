/*
 * Holds a decimal-number EditText between a minus and a plus button that subtract or add one step;
 * the step comes from a pluggable Zoom and the shown text from a pluggable NumberConvertor. Every
 * text change reports the parsed value to the change listener. The value is bounded by min and
 * max, and reported to the confirm listener, only in confirm(), which runs on the IME action, on
 * focus loss and after each button press, so typed text may pass the bounds until then.
 */
package com.talrivex.magnifier.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.factory.NumberConvertor;
import com.talrivex.magnifier.model.newmodel.Product;

import java.math.BigDecimal;

/**
 * 数字输入框：中间输入数字，两边的"－""＋"按步长减少、增加。值在确认时（输入法完成、失去焦点、点加减）
 * 限制在最小、最大值之间；显示经 NumberConvertor 格式化。
 */
public class NumberEditText extends LinearLayout {

    public interface OnValueChangeListener {
        void onValueChanged(double value);
    }

    public interface OnValueConfirmListener {
        void onValueConfirm(double value);
    }

    /** 加减按钮的步长 */
    public interface Zoom {
        double getStep();
    }

    /** 产品价格的最小变动：10 的负价格小数位数次方，如两位小数时为 0.01 */
    public class ProductZoomPoint implements Zoom {
        private final double mStep;

        public ProductZoomPoint(Product product) {
            // A scale of 0 gives a step of 1; a negative scale moves the point right, so -1 gives
            // 10.
            mStep = BigDecimal.ONE.movePointLeft(product.getPriceScale()).doubleValue();
        }

        @Override
        public double getStep() {
            return mStep;
        }
    }

    private final EditText mInput;
    /**
     * The default text drops trailing zeros and never uses exponent notation: 2.50 shows as "2.5"
     * and 1e7 as "10000000".
     */
    private NumberConvertor mNumberConvertor = new NumberConvertor() {
        @Override
        public String convert(double number) {
            return BigDecimal.valueOf(number).stripTrailingZeros().toPlainString();
        }
    };
    private Zoom mZoom = new Zoom() {
        @Override
        public double getStep() {
            return 1;
        }
    };
    /**
     * The defaults span the whole finite double range, so confirm changes nothing until
     * setMinValue or setMaxValue narrow it; Double.MIN_VALUE would be wrong here, as it is the
     * smallest positive double.
     */
    private double mMinValue = -Double.MAX_VALUE;
    private double mMaxValue = Double.MAX_VALUE;
    /**
     * Set by setCurrentValue and by any non-empty text change; nothing sets it back, so clear()
     * still leaves isValueNeverSet false.
     */
    private boolean mValueSet;
    private OnValueChangeListener mOnValueChangeListener;
    private OnValueConfirmListener mOnValueConfirmListener;

    public NumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mInput = new EditText(context);
        mInput.setGravity(Gravity.CENTER);
        mInput.setSingleLine();
        mInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        addView(button("－", -1));
        addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(button("＋", 1));
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mValueSet = true;
                }
                if (mOnValueChangeListener != null) {
                    // setCurrentValue goes through setText, so values set in code reach this
                    // listener too, not only typed ones; an empty field reports 0.
                    mOnValueChangeListener.onValueChanged(getCurrentValue());
                }
            }
        });
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                confirm();
                // Returning false leaves the action to TextView's default handling after confirm.
                return false;
            }
        });
        mInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    confirm();
                }
            }
        });
    }

    private TextView button(String text, final int direction) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setMinWidth((int) (36 * getResources().getDisplayMetrics().density));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text counts as 0, so a press on an empty field gives the step itself; with
                // value 2.5, step 0.01 and minus, the BigDecimal sum is 2.49.
                double value = BigDecimal.valueOf(getCurrentValue())
                        .add(BigDecimal.valueOf(mZoom.getStep() * direction)).doubleValue();
                setCurrentValue(value);
                // The sum may pass a bound and confirm clamps it: with max 10, value 10 and step
                // 1, the text becomes 11 and then 10, and the change listener hears both.
                confirm();
            }
        });
        return button;
    }

    /** 把输入的值限制在范围内，并通知确认 */
    private void confirm() {
        // An empty field is left empty rather than clamped, yet the confirm listener still gets 0
        // from getCurrentValue.
        if (mInput.length() > 0) {
            double value = getCurrentValue();
            // With min 1 and max 5: 7 becomes 5, 0.5 becomes 1, and 3 stays 3.
            double bounded = Math.max(mMinValue, Math.min(mMaxValue, value));
            // Text is rewritten only when clamping changed the value, so an in-range entry keeps
            // its own form, e.g. "2.50" is not turned into "2.5".
            if (bounded != value) {
                setCurrentValue(bounded);
            }
        }
        if (mOnValueConfirmListener != null) {
            mOnValueConfirmListener.onValueConfirm(getCurrentValue());
        }
    }

    /** 输入的值，空或不是数字时为 0 */
    public double getCurrentValue() {
        // Commas are removed so that text from a NumberConvertor that groups thousands, like
        // "1,234.5", parses back as 1234.5.
        String text = mInput.getText().toString().replace(",", "").trim();
        try {
            return text.isEmpty() ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setCurrentValue(double value) {
        mValueSet = true;
        mInput.setText(mNumberConvertor.convert(value));
        // Puts the cursor after the new text, so typing goes on at the end.
        mInput.setSelection(mInput.length());
    }

    /** 是否从未设置或输入过值 */
    public boolean isValueNeverSet() {
        return !mValueSet;
    }

    public void clear() {
        // Fires the text watcher, so the change listener hears 0; no confirm runs.
        mInput.setText("");
    }

    public void setMinValue(double minValue) {
        mMinValue = minValue;
    }

    public void setMaxValue(double maxValue) {
        mMaxValue = maxValue;
    }

    public void setHint(String hint) {
        mInput.setHint(hint);
    }

    public void requestFocusOnInput() {
        mInput.requestFocus();
    }

    public void setNumberConvertor(NumberConvertor numberConvertor) {
        mNumberConvertor = numberConvertor;
    }

    public void setZoom(Zoom zoom) {
        mZoom = zoom;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        mOnValueChangeListener = listener;
    }

    public void setOnValueConfirmListener(OnValueConfirmListener listener) {
        mOnValueConfirmListener = listener;
    }
}
