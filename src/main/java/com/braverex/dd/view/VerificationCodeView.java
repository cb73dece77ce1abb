/*
 * Shows a row of codeCount non-focusable cells fed by one EditText whose cursor is hidden. Each
 * change to the field is split into characters, which are written into the first empty cells in
 * order, and the field is then cleared. A delete key-down empties the last filled cell. The
 * focused background marks the next cell to fill and moves with each write or delete. Layout
 * attributes set the count, sizes, colour, divider and backgrounds; setEtNumber rebuilds the
 * cells, and getInputContent joins their texts.
 */
package com.braverex.dd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braverex.dd.R;

/**
 * 描述 : 验证码输入框
 */
public class VerificationCodeView extends RelativeLayout {
    private LinearLayout codeContainer;
    private EditText codeInput;
    private int codeCount;
    private int itemSize;
    private float textSize;
    private int textColor;
    private Drawable dividerDrawable;
    private Drawable focusedBackground;
    private Drawable unfocusedBackground;
    private TextView[] codeViews;
    private InputCompleteListener completeListener;
    private InputWatcher textWatcher = new InputWatcher();

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_identifying_code, this);
        codeContainer = (LinearLayout) findViewById(R.id.container_et);
        codeInput = (EditText) findViewById(R.id.et);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VerificationCodeView, defStyleAttr, 0);
        // Defaults are one cell and a 42 px cell size.
        codeCount = ta.getInteger(R.styleable.VerificationCodeView_icv_et_number, 1);
        itemSize = ta.getDimensionPixelSize(R.styleable.VerificationCodeView_icv_et_width, 42);
        dividerDrawable = ta.getDrawable(R.styleable.VerificationCodeView_icv_et_divider_drawable);
        // getDimensionPixelSize returns pixels, so the default 16 means 16 px, not sp;
        // createCodeViews applies it as pixels.
        textSize = ta.getDimensionPixelSize(R.styleable.VerificationCodeView_icv_et_text_size, 16);
        textColor = ta.getColor(R.styleable.VerificationCodeView_icv_et_text_color, Color.BLACK);
        focusedBackground = ta.getDrawable(R.styleable.VerificationCodeView_icv_et_bg_focus);
        unfocusedBackground = ta.getDrawable(R.styleable.VerificationCodeView_icv_et_bg_normal);
        ta.recycle();
        // Missing drawables fall back to resources. Focus and normal share shape_login_bg, so
        // without attributes the next-cell marker looks like every other cell.
        if (dividerDrawable == null)
            dividerDrawable = context.getResources().getDrawable(R.drawable.shape_divider_identifying);
        if (focusedBackground == null)
            focusedBackground = context.getResources().getDrawable(R.drawable.shape_login_bg);
        if (unfocusedBackground == null)
            unfocusedBackground = context.getResources().getDrawable(R.drawable.shape_login_bg);

        setupViews();
    }

    private void setupViews() {
        createCodeViews(getContext(), codeCount, itemSize, dividerDrawable,
                textSize, textColor);
        addCodeViews(codeViews);
        bindInputListener();
    }

    /**
     * Under AT_MOST, as with wrap_content, the height is forced to exactly 50 dp, or 100 px at
     * density 2. EXACTLY and UNSPECIFIED specs pass through unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int myHeightMeasureSpec = heightMeasureSpec;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.AT_MOST) {
            myHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int) dpToPx(50, getContext()), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, myHeightMeasureSpec);
    }

    private void createCodeViews(Context context, int codeCount, int itemSize,
                                 Drawable dividerDrawable, float textSize, int textColor) {
        codeInput.setCursorVisible(false);
        // Caps the hidden field at codeCount characters. It is cleared after every change, and
        // what arrives in one change (a pasted code, say) fills one cell per character.
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeCount)});
        // The divider gets its intrinsic size as bounds before the container draws it between
        // cells.
        if (dividerDrawable != null) {
            dividerDrawable.setBounds(0, 0, dividerDrawable.getMinimumWidth(), dividerDrawable.getMinimumHeight());
            codeContainer.setDividerDrawable(dividerDrawable);
        }
        // codeCount sets the array length: zero gives no cells, and a negative value throws
        // NegativeArraySizeException.
        codeViews = new TextView[codeCount];
        for (int i = 0; i < codeViews.length; i++) {
            TextView tv = new TextView(context);
            // textSize is already in pixels.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setTextColor(textColor);
            tv.setWidth(itemSize);
            tv.setHeight(itemSize);
            // Filling starts at index 0, so the first cell begins with the focused background.
            if (i == 0) {
                tv.setBackgroundDrawable(focusedBackground);
            } else {
                tv.setBackgroundDrawable(unfocusedBackground);
            }
            tv.setGravity(Gravity.CENTER);
            // Cells can't take focus, so key input stays with codeInput.
            tv.setFocusable(false);
            codeViews[i] = tv;
        }
    }

    private void addCodeViews(TextView[] codeViews) {
        for (int i = 0; i < codeViews.length; i++) {
            codeContainer.addView(codeViews[i]);
        }
    }

    private void bindInputListener() {
        codeInput.addTextChangedListener(textWatcher);
        codeInput.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                // Only ACTION_DOWN is handled, so one press clears one cell rather than two (one
                // for down, one for up). Returning true keeps the EditText from handling the
                // delete itself.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    deleteLastCode();
                    consumed = true;
                }
                return consumed;
            }
        });
    }

    /**
     * Writes text into the first cell whose trimmed text is empty and marks the next cell. With
     * cells "1", "2", "", "", writing "7" fills cell 2 and marks cell 3. When every cell is full,
     * the character is dropped and no callback runs. A written space trims to empty, so the next
     * character overwrites it.
     */
    private void setText(String text) {
        for (int i = 0; i < codeViews.length; i++) {
            TextView tmpTv = codeViews[i];
            if (tmpTv.getText().toString().trim().equals("")) {
                tmpTv.setText(text);
                if (completeListener != null)
                    completeListener.onCodeAdded();
                tmpTv.setBackgroundDrawable(unfocusedBackground);
                if (i < codeCount - 1) {
                    codeViews[i + 1].setBackgroundDrawable(focusedBackground);
                }
                break;
            }
        }
    }

    /**
     * Clears the last non-empty cell, gives it the focused background and unmarks the cell after
     * it. With "1", "2", "7", "", the "7" is cleared and cell 2 is marked. When every cell is
     * empty, nothing changes and no callback runs.
     */
    private void deleteLastCode() {
        for (int i = codeViews.length - 1; i >= 0; i--) {
            TextView tmpTv = codeViews[i];
            if (!tmpTv.getText().toString().trim().equals("")) {
                tmpTv.setText("");
                if (completeListener != null)
                    completeListener.onCodeRemoved();
                tmpTv.setBackgroundDrawable(focusedBackground);
                if (i < codeCount - 1) {
                    codeViews[i + 1].setBackgroundDrawable(unfocusedBackground);
                }
                break;
            }
        }
    }

    private class InputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Each character of the change goes to setText in order, then the field is emptied. That
         * setText("") calls this method again with empty text, which the emptiness check stops.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            if (text != null && !text.equals("")) {
                for (int i = 0; i < text.length(); i++) {
                    setText(text.substring(i, i + 1));
                }
                codeInput.setText("");
            }
        }
    }

    /**
     * Empty cells add nothing, so with two of four cells filled the result has length 2; compare
     * it with getEtNumber to tell when the code is complete.
     */
    public String getInputContent() {
        StringBuffer code = new StringBuffer();
        for (TextView tv : codeViews) {
            code.append(tv.getText().toString().trim());
        }
        return code.toString();
    }

    /**
     * The watcher is removed first because setupViews adds it again; the same instance added twice
     * would place every character twice. New cells replace the old ones, so entered characters are
     * lost, and the length filter follows the new count.
     */
    public void setEtNumber(int number) {
        codeCount = number;
        codeInput.removeTextChangedListener(textWatcher);
        codeContainer.removeAllViews();
        setupViews();
    }

    public int getEtNumber() {
        return codeCount;
    }

    public void setInputCompleteListener(
            InputCompleteListener mInputCompleteListener) {
        this.completeListener = mInputCompleteListener;
    }

    /**
     * Called once per character placed or cleared. Neither call carries the character, so
     * listeners read getInputContent.
     */
    public interface InputCompleteListener {
        void onCodeAdded();
        void onCodeRemoved();
    }

    /**
     * dp轉px
     */
    public float dpToPx(float dpValue, Context mContext) {

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, mContext.getResources().getDisplayMetrics());
    }
}
