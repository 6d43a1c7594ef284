package com.obvato;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner that shows its text with a down arrow and, on click, a popup list under the drop-down
 * view (or under itself). A tapped row becomes the text and is reported through
 * NiceSpinnerCallBack. Until then the text is the placeholder from the NiceSpinner_Text attribute.
 */
public class NiceSpinner extends RelativeLayout implements View.OnClickListener {

    private static final int SELECTED_COLOR = 0xffff6400;

    private Context mContext;
    private TextView spinnerText;
    private ImageView arrowImg;
    private Animation rotateUp;
    private Animation rotateDown;
    private View dropDownView;
    private PopupWindow mPopupWindow;
    private SpinnerAdapter adapter;
    private ArrayList<String> dataList = new ArrayList<String>();
    /** Index of the row matching the shown text, -1 when none does. */
    private int clickPsition = -1;
    private NiceSpinnerCallBack mCallBack;

    /**
     * This is the only constructor, so the spinner must be created with attributes, as when
     * inflated from a layout.
     */
    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setOnClickListener(this);
        // Hides the soft keyboard on any touch; returning false lets the click open the popup.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager mInputMethodManager = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (mInputMethodManager != null) {
                    mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });

        spinnerText = new TextView(mContext);
        spinnerText.setSingleLine(true);
        spinnerText.setEllipsize(TextUtils.TruncateAt.END);
        spinnerText.setGravity(Gravity.CENTER);
        // The row layout uses the same id. Each lookup at getView searches only its own row, so
        // the two never collide.
        spinnerText.setId(R.id.spinner_text);
        spinnerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        TypedArray t = mContext.obtainStyledAttributes(attrs, R.styleable.NiceSpinner);
        // Without NiceSpinner_Text the text is null and the spinner shows nothing.
        spinnerText.setText(t.getString(R.styleable.NiceSpinner_Text));
        spinnerText.setTextColor(t.getColor(R.styleable.NiceSpinner_TextColor, 0xff53565f));
        // -1 marks the size as absent, and the 16sp above stays.
        int size = t.getDimensionPixelSize(R.styleable.NiceSpinner_TextSize, -1);
        if (size > 0) {
            spinnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        // Nothing is read from t after recycle().
        t.recycle();

        // 5dp in pixels, rounded. It is used for all margins below.
        int margin = (int) (5 * mContext.getResources().getDisplayMetrics().density + 0.5f);
        RelativeLayout.LayoutParams spinnerTextParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        spinnerTextParams.addRule(CENTER_IN_PARENT);
        // The right margin is five times larger, leaving room for the arrow so centred text does
        // not run under it.
        spinnerTextParams.setMargins(margin, margin, margin * 5, margin);
        addView(spinnerText, spinnerTextParams);

        arrowImg = new ImageView(mContext);
        arrowImg.setImageResource(R.mipmap.xiangxiajiantou);
        rotateUp = AnimationUtils.loadAnimation(mContext, R.anim.spinner_arrow_animation_up);
        rotateUp.setInterpolator(new LinearInterpolator());
        // fillAfter keeps the arrow in its end pose. It turns up on open and back down when the
        // popup is dismissed.
        rotateUp.setFillAfter(true);
        rotateDown = AnimationUtils.loadAnimation(mContext, R.anim.spinner_arrow_animation_down);
        rotateDown.setInterpolator(new LinearInterpolator());
        rotateDown.setFillAfter(true);
        RelativeLayout.LayoutParams arrowImgParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowImgParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowImgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowImgParams.setMargins(0, 0, margin, 0);
        addView(arrowImg, arrowImgParams);

        ListView listView = new ListView(mContext);
        adapter = new SpinnerAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes dataList directly. The list view has no header rows.
                clickPsition = position;
                String text = dataList.get(position);
                spinnerText.setText(text);
                // This colour sets a chosen value apart from the placeholder. setText alone keeps
                // the current colour.
                spinnerText.setTextColor(SELECTED_COLOR);
                // Dismissing runs the dismiss listener, which turns the arrow back down. The
                // callback comes after the popup is closed.
                mPopupWindow.dismiss();
                if (mCallBack != null) {
                    mCallBack.onTextChanged(text, NiceSpinner.this);
                }
            }
        });

        // Focusable lets the list take touches and the back key while it is open.
        mPopupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets outside touches and the back key dismiss the popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        mPopupWindow.setOutsideTouchable(true);
        // The popup does not make room for the soft keyboard; the touch listener hides it anyway.
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowImg.startAnimation(rotateDown);
            }
        });
    }

    /**
     * Replaces the rows. The shown text stays; the row equal to it, if any, is marked.
     */
    public void setDataList(List<String> list) {
        // The rows are copied, so later changes to the caller's list do not reach the adapter. A
        // null list throws.
        dataList = new ArrayList<String>(list);
        // This is -1 when the shown text is the placeholder or not a row. With duplicate rows, the
        // first is marked.
        clickPsition = dataList.indexOf(getText());
        adapter.notifyDataSetChanged();
    }

    /**
     * 给Spinner 设置显示文字, without calling the callback.
     */
    public void setText(String text) {
        // The text colour is left unchanged.
        spinnerText.setText(text);
        // Text not among the rows gives -1, so no row gets the tick.
        clickPsition = dataList.indexOf(text);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows text as the chosen entry (in the selected colour) without calling the callback. The
     * rows need not be set yet.
     */
    public void setSelectedText(String text) {
        setText(text);
        spinnerText.setTextColor(SELECTED_COLOR);
    }

    /**
     * 获得Spinner 显示文字
     */
    public String getText() {
        return spinnerText.getText().toString();
    }

    /**
     * The view the popup hangs under and takes its width from.
     */
    public void setDropDownView(View v) {
        dropDownView = v;
    }

    /**
     * Keeps a single callback; a later call replaces it.
     */
    public void addCallBack(NiceSpinnerCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void onClick(View v) {
        arrowImg.startAnimation(rotateUp);
        // Without a drop-down view the popup hangs under the spinner itself.
        View anchor = dropDownView == null ? this : dropDownView;
        // Before the anchor is laid out its width is 0, and the popup then spans the parent.
        mPopupWindow.setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.showAsDropDown(anchor);
    }

    private class SpinnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The field is read on every call, so the count follows setDataList replacing the
            // list.
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused. The text and tick are set on every call, so no stale
                // state carries over.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.nice_spinner_item, parent, false);
            }
            TextView tv = convertView.findViewById(R.id.spinner_text);
            tv.setText(dataList.get(position));
            ImageView imgView = convertView.findViewById(R.id.spinner_select);
            // The tick marks the row that is the shown text.
            imgView.setVisibility(clickPsition == position ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }

    public interface NiceSpinnerCallBack {

        /**
         * text is the tapped row, view this spinner.
         */
        void onTextChanged(String text, View view);
    }
}
