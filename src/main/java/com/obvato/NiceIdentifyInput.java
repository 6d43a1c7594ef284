/*
 * Turns an EditText into a numeric field with an X key. It keeps the system soft keyboard from
 * opening and shows its own PopupWindow keypad instead, with digit keys, an X key, delete and OK.
 * Both constructors run init, which blocks the system keyboard, hooks the touch and text
 * listeners, inflates the keypad and builds the popup. A touch on the field calls editTextClick
 * when the popup is not showing; that method sizes the popup from the optional reference views set
 * through the setters and shows it either at the bottom of bottomView or as a drop-down. Key
 * presses go through onClick, and each text change is passed to the registered callback, which can
 * close the popup.
 */
package com.obvato;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvato.utils.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 身份证输入控件
 */
public class NiceIdentifyInput extends android.widget.EditText implements View.OnClickListener {

    /**
     * Context from the constructor, used for resources, system services and inflating the keypad.
     */
    private Context mContext;
    private PopupWindow mPopupWindow;
    private View mPopView;
    /**
     * Display size is read once in init and only exposed through getScreenWidth and
     * getScreenHeigh; it plays no part in sizing the popup.
     */
    private DisplayMetrics dm;
    private int screenWidth;
    private int screenHeight;

    /**
     * Popup size in pixels, or the MATCH_PARENT (-1) / WRAP_CONTENT (-2) constants. A value set by
     * the caller survives only while no width or height reference view is set, because
     * editTextClick overwrites it otherwise.
     */
    private int spinnerListWidth;
    private int spinnerListHeight;

    /**
     * Holds the X key so that setNumXFunc can relabel it.
     */
    private TextView txt_x;

    //用于计算显示宽
    private View widthView;
    //用于计算显示高
    private View heightView;
    //参照的View
    private View dropDownView;
    //一般获取的是根布局
    private View bottomView;
    //文字改变时回调
    private NiceIdentifyInputCallBack mCallBack;

    /**
     * When set, the height derived from it replaces any height derived from heightView.
     */
    private ViewGroup heightViewGroup;

    public NiceIdentifyInput(Context context) {
        super(context);
        mContext = context;
        init(null);
    }

    public NiceIdentifyInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    /**
     * Runs from both constructors before the view is attached, so the popup is only built here and
     * shown later on touch.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void init(AttributeSet attrs) {

        dm = mContext.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        //隐藏软键盘
        hideSoftInputMethod();

        // Each touch hides any system keyboard that may have opened, then opens the keypad only if
        // it is not already showing, so repeated touches do not show it again.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE); //隐藏软键盘
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Returning false lets the EditText still take focus and place the cursor.
                if (!mPopupWindow.isShowing()) {
                    editTextClick();
                }
                return false;
            }
        });

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The callback gets the full text after every edit, including edits made from the
                // keypad; returning true closes the popup. Without a callback, text changes do not
                // affect the popup.
                if (mCallBack != null) {
                    boolean isDissMiss = mCallBack.onTextChanged(String.valueOf(s), NiceIdentifyInput.this);
                    if (isDissMiss) {
                        mPopupWindow.dismiss();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Inflated with a null parent because it becomes the PopupWindow's content; each key in
        // the layout routes to this view's onClick.
        mPopView = LayoutInflater.from(mContext).inflate(R.layout.layout_nice_identify_input, null);

        mPopView.findViewById(R.id.num_0).setOnClickListener(this);
        mPopView.findViewById(R.id.num_1).setOnClickListener(this);
        mPopView.findViewById(R.id.num_2).setOnClickListener(this);
        mPopView.findViewById(R.id.num_3).setOnClickListener(this);
        mPopView.findViewById(R.id.num_4).setOnClickListener(this);
        mPopView.findViewById(R.id.num_5).setOnClickListener(this);
        mPopView.findViewById(R.id.num_6).setOnClickListener(this);
        mPopView.findViewById(R.id.num_7).setOnClickListener(this);
        mPopView.findViewById(R.id.num_8).setOnClickListener(this);
        mPopView.findViewById(R.id.num_9).setOnClickListener(this);
        mPopView.findViewById(R.id.num_x).setOnClickListener(this);
        mPopView.findViewById(R.id.btn_del).setOnClickListener(this);
        mPopView.findViewById(R.id.btn_ok).setOnClickListener(this);

        txt_x = mPopView.findViewById(R.id.num_x);
        mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Not focusable, so the popup does not take focus from the field and the cursor stays
        // there while keys are pressed. The background drawable set above lets touches outside the
        // popup dismiss it.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 显示View
     */
    public void editTextClick() {

        // A width reference view wins. Otherwise 0 (never set) means MATCH_PARENT, and any other
        // caller value is kept.
        if (widthView == null) {
            spinnerListWidth = spinnerListWidth == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : spinnerListWidth;
        } else {
            spinnerListWidth = widthView.getWidth();
        }

        // Height from heightView is the space between the anchor's bottom and heightView's top;
        // zero or negative space falls back to WRAP_CONTENT. The location array is reused, so once
        // heightView's top is read it is overwritten with the anchor's position.
        if (heightView == null) {
            spinnerListHeight = spinnerListHeight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : spinnerListHeight;
        } else {
            int[] location = new int[2];
            heightView.getLocationOnScreen(location);
            spinnerListHeight = location[1];
            if (dropDownView == null) {
                getLocationOnScreen(location);
            } else {
                dropDownView.getLocationOnScreen(location);
            }
            // Remaining height is the heightView's top minus the bottom of the reference edge, the
            // anchor's own height included. Example: heightView top 1600, anchor top 900, height
            // 100 gives 600.
            spinnerListHeight = spinnerListHeight - (location[1] + (dropDownView == null ? this : dropDownView).getHeight());
            spinnerListHeight = spinnerListHeight <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : spinnerListHeight;
        }

        // Same measure taken to the group's bottom edge instead of its top. Example: group top
        // 200, group height 1800, anchor top 900, anchor height 100 gives 200 - 1000 + 1800 =
        // 1000.
        if (heightViewGroup != null) {
            int[] location = new int[2];
            heightViewGroup.getLocationOnScreen(location);
            spinnerListHeight = location[1];
            if (dropDownView == null) {
                getLocationOnScreen(location);
                spinnerListHeight = spinnerListHeight - (location[1] + this.getHeight());
            } else {
                dropDownView.getLocationOnScreen(location);
                spinnerListHeight = spinnerListHeight - (location[1] + dropDownView.getHeight());
            }
            spinnerListHeight += heightViewGroup.getHeight();
            spinnerListHeight = spinnerListHeight <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : spinnerListHeight;
        }

        // bottomView takes priority over dropDownView; without either, the popup drops down below
        // this field.
        mPopupWindow.setWidth(spinnerListWidth);
        mPopupWindow.setHeight(spinnerListHeight);
        if (bottomView != null) {
            mPopupWindow.showAtLocation(bottomView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (dropDownView == null) {
            mPopupWindow.showAsDropDown(this);
        } else {
            mPopupWindow.showAsDropDown(dropDownView);
        }

    }

    /**
     * Mode 1 makes the X key close the popup; any other value makes it type its label like a
     * digit.
     */
    private int xmode = 0;

    /**
     * 操作 X 为 隐藏功能
     */
    public void setNumXFunc(int mode) {
        // Only mode 1 relabels the X key; other values leave its text as it is.
        xmode = mode;
        if (xmode == 1 && txt_x != null) {
            txt_x.setText("返回");
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.num_0
                || id == R.id.num_1
                || id == R.id.num_2
                || id == R.id.num_3
                || id == R.id.num_4
                || id == R.id.num_5
                || id == R.id.num_6
                || id == R.id.num_7
                || id == R.id.num_8
                || id == R.id.num_9) {

            // Digits are taken from the key's visible text, so the layout's labels decide what is
            // typed.
            StringUtils.addEditString(this, ((TextView) v).getText().toString());

        } else if (id == R.id.num_x) {

            if (xmode == 1) {
                mPopupWindow.dismiss();
            } else {
                StringUtils.addEditString(this, ((TextView) v).getText().toString());
            }

        } else if (id == R.id.btn_del) {

            StringUtils.deleteEditString(this);

        } else if (id == R.id.btn_ok) {

            // OK only closes the popup; the text stays as typed.
            mPopupWindow.dismiss();

        }
    }

    //隐藏系统键盘
    @SuppressWarnings("all")
    public void hideSoftInputMethod() {
        Class<EditText> cls = EditText.class;
        Method method;
        String methodName = null;
        // Picks the EditText method by API level: setShowSoftInputOnFocus from Jelly Bean on,
        // setSoftInputShownOnFocus on Ice Cream Sandwich. Invoking it with false stops the system
        // keyboard from opening on focus while the field stays editable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            methodName = "setSoftInputShownOnFocus";
        }
        // On older levels, or when the method lookup fails, TYPE_NULL removes the input type
        // instead, which also keeps the keyboard from showing.
        if (methodName == null) {
            setInputType(InputType.TYPE_NULL);
        } else {
            try {
                method = cls.getMethod(methodName, boolean.class);
                method.setAccessible(true);
                method.invoke(this, false);
            } catch (NoSuchMethodException e) {
                setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                // Other reflection failures are only logged, leaving the keyboard setting
                // unchanged.
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 触发键盘显示的Edit
     */
    public void setDropDownView(View editText) {
        this.dropDownView = editText;
    }

    /**
     * 弹窗的宽，取该View的宽度
     */
    public void setWidthView(View pView) {
        this.widthView = pView;
    }

    /**
     * 弹窗的高，分配剩下的高度
     * 从该View顶部减去edit的底部位置
     */
    public void setHeightView(View pView) {
        this.heightView = pView;
    }

    /**
     * 弹窗在该View底部显示
     */
    public void setBottomView(View mainView) {
        this.bottomView = mainView;
    }

    /**
     * 弹窗的高，分配剩下的高度
     * 从该ViewGroup底部减去参照View的底部位置
     */
    public void setHeightViewGroup(ViewGroup viewGroup) {
        this.heightViewGroup = viewGroup;
    }

    public int getSpinnerListWidth() {
        return spinnerListWidth;
    }

    public void setSpinnerListWidth(int spinnerListWidth) {
        this.spinnerListWidth = spinnerListWidth;
    }

    public int getSpinnerListHeight() {
        return spinnerListHeight;
    }

    public void setSpinnerListHeight(int spinnerListHeight) {
        this.spinnerListHeight = spinnerListHeight;
    }

    /**
     * Screen size as read in init; it is not refreshed later.
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeigh() {
        return screenHeight;
    }

    /**
     * Closing the popup before detaching keeps it from outliving the window of the view it is
     * attached to.
     */
    @Override
    protected void onDetachedFromWindow() {
        mPopupWindow.dismiss();
        super.onDetachedFromWindow();
    }

    /**
     * Implemented by the caller and registered with addCallBack; the text watcher invokes it on
     * every change.
     */
    public interface NiceIdentifyInputCallBack {
        /**
         * 在EditText文字改变的监听
         *
         * @param editTextStr       编辑框内的文字
         * @param niceIdentifyInput 编辑框本身View
         * @return 是否关闭键盘
         */
        boolean onTextChanged(String editTextStr, View niceIdentifyInput);
    }

    /**
     * 添加回调
     */
    public void addCallBack(NiceIdentifyInputCallBack callBack) {
        // Only one callback is held: a later call replaces the earlier one, and null removes it.
        mCallBack = callBack;
    }
}
