/*
 * Shows a tappable label with an arrow that opens a popup grid for drilling down through an
 * address hierarchy read from ProvinceCityZoneDatabaseHelper (getProvince for the top level,
 * getCity below it), and reports the chosen levels through a callback when the popup closes.
 * Tapping the view sizes and shows the popup. Tapping a grid entry pushes the current title and
 * rows onto two parallel stacks, then either closes the popup or loads the entry's children
 * through search. search posts SEARCH_DONE to a handler that swaps the new rows into the adapter's
 * list, and the back button posts BTN_BACK to restore the previous level. The dismiss listener
 * builds its two strings from the stacks and the popup title, so the stacks must match the list on
 * screen whenever the popup closes.
 */
package com.obvato;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obvato.dto.ProvinceCityZoneDatabaseHelper;

import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

public class NiceAdressSpinner extends RelativeLayout implements View.OnClickListener {

    /**
     * Message codes for the handler: search posts SEARCH_DONE and the back button posts BTN_BACK.
     */
    private static final int SEARCH_DONE = 3;
    private static final int BTN_BACK = 4;
    private int mDefaultCount;
    private DisplayMetrics dm;
    /**
     * Display density, read in init and used by dip2px; it is zero until init runs.
     */
    private float scale = 0;
    private float scaledDensity = 0;
    private TextView spinnerText;
    private ImageView arrowImg;
    private View widthView;
    private View heightView;
    private ViewGroup heightViewGroup;
    private View dropDownView;
    private Animation rotateUp;
    private Animation rotateDown;
    private Context mContext;
    private int screenWidth;
    private int screenHeight;
    private int spinnerListWidth;
    private int spinnerListHeight;

    /**
     * Rows shown in the grid. The SimpleAdapter holds this exact list, so updates clear and refill
     * it in place instead of assigning a new list.
     */
    private ArrayList<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    /**
     * Replaced by the helper's result on each search and read only by the SEARCH_DONE case.
     */
    private ArrayList<Map<String, Object>> searchResult = new ArrayList<Map<String, Object>>();

    private View mPopView;
    private int clickPsition = 0;
    private TextView btn_back, btn_commit;
    private TextView txt_title;
    private SimpleAdapter addressSimpleAdapter;
    private ProvinceCityZoneDatabaseHelper provinceCityZoneDatabaseHelper;
    private PopupWindow mPopupWindow;
    /**
     * Parallel stacks: each entry pairs the title shown before a tap with a copy of the rows shown
     * then. Taps push only while the size is below two, so BTN_BACK can step back at most two
     * levels.
     */
    private Stack<String> addressStack = new Stack<String>();
    private Stack<ArrayList<Map<String, Object>>> addressListStack = new Stack<ArrayList<Map<String, Object>>>();
    /** Whether the last tap pushed a level onto the stacks. */
    private boolean pushed;
    /**
     * Bound to the looper of the thread that builds the view, so list updates requested by search
     * run in a later message on that thread rather than inside the tap handler. After either
     * message, the back button is shown only when there is a level to return to.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCH_DONE:
                    // An empty result means the tapped entry has no children. The popup closes
                    // first, so the callback reports the tapped entry; then the entry this tap
                    // pushed, if any, is popped again so the stacks stay in step with the list on
                    // screen.
                    if (searchResult.isEmpty()) {
                        mPopupWindow.dismiss();
                        if (pushed) {
                            addressStack.pop();
                            addressListStack.pop();
                        }
                    } else {
                        // Non-empty results replace the grid rows in place; the tap that led here
                        // has already pushed the previous level.
                        mList.clear();
                        mList.addAll(searchResult);
                        addressSimpleAdapter.notifyDataSetChanged();
                    }
                    break;
                case BTN_BACK:
                    // Pops both stacks together and shows the popped title on both the spinner and
                    // the popup header. For example, going back from a top-level entry's children
                    // restores the root label and the top-level rows. With empty stacks nothing
                    // changes.
                    if ((addressListStack.size() > 0) && (addressStack.size() > 0)) {
                        String address = addressStack.pop();
                        ArrayList<Map<String, Object>> addressList = addressListStack
                                .pop();
                        spinnerText.setText(address);
                        txt_title.setText(address);
                        mList.clear();
                        mList.addAll(addressList);
                        addressSimpleAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            if (addressListStack.size() < 1) {
                btn_back.setVisibility(View.GONE);
            } else {
                btn_back.setVisibility(View.VISIBLE);
            }

            return true;
        }
    });

    public NiceAdressSpinner(Context context) {
        super(context);
        mContext = context;
        init(null);
    }

    public NiceAdressSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    /**
     * Builds the label and arrow in code, wires up the popup and grid, then loads the top level
     * with search. Each call adds another label and arrow, so it runs once per instance from the
     * constructors.
     */
    public void init(AttributeSet attrs) {
        dm = mContext.getResources().getDisplayMetrics();
        scale = dm.density;
        scaledDensity = dm.scaledDensity;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        provinceCityZoneDatabaseHelper = new ProvinceCityZoneDatabaseHelper(
                mContext);
        setOnClickListener(this);
        // Hides the soft keyboard on any touch. Returning false leaves the touch to normal click
        // handling, so onClick still fires.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager mInputMethodManager = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        // Reporting focus at all times lets the MARQUEE ellipsize scroll long text without the
        // view holding real focus.
        spinnerText = new TextView(mContext) {
            @Override
            public boolean isFocused() {
                return true;
            }
        };

        spinnerText.setSingleLine(true);
        spinnerText.setFocusable(true);
        spinnerText.setFocusableInTouchMode(true);
        spinnerText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        spinnerText.setMarqueeRepeatLimit(-1);
        spinnerText.setGravity(Gravity.CENTER);
        spinnerText.setId(R.id.spinner_text);
        spinnerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // Size defaults to -1, so only a positive pixel size from the attribute replaces the 16sp
        // set above. The colour falls back to the given ARGB value.
        TypedArray t = mContext.obtainStyledAttributes(attrs,R.styleable.NiceSpinner);
        String title = t.getString(R.styleable.NiceSpinner_Text);
        int color=t.getColor(R.styleable.NiceSpinner_TextColor,0xff53565f);
        float size=t.getDimensionPixelSize(R.styleable.NiceSpinner_TextSize,-1);
        spinnerText.setText(title);
        spinnerText.setTextColor(color);
        if(size>0){
            spinnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
        }
        RelativeLayout.LayoutParams spinnerTextParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        spinnerTextParams.addRule(CENTER_IN_PARENT);

        addView(spinnerText, spinnerTextParams);

        arrowImg = new ImageView(mContext);
        arrowImg.setImageResource(R.mipmap.xiangxiajiantou);
        rotateUp = AnimationUtils.loadAnimation(mContext,
                R.anim.spinner_arrow_animation_up);
        rotateUp.setInterpolator(new LinearInterpolator());
        rotateDown = AnimationUtils.loadAnimation(mContext,
                R.anim.spinner_arrow_animation_down);
        rotateDown.setInterpolator(new LinearInterpolator());

        RelativeLayout.LayoutParams arrowImgParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowImgParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowImgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowImgParams.setMargins(0, 0, dip2px(5), 0);

        addView(arrowImg, arrowImgParams);


        mPopView = LayoutInflater.from(mContext).inflate(
                R.layout.popupwindow_region_style, null);

        // Focusable, outside-touchable and given a background, so a tap outside closes the popup
        // and runs the same dismiss listener as the confirm button.
        mPopupWindow = new PopupWindow(mPopView,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        mPopupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        rotateDown.setFillAfter(true);
                        arrowImg.startAnimation(rotateDown);

                        if (mCallBack != null) {
                            String level1 = "";
                            String level2 = "";
                            // Stack size shows how deep the user went. At size 1 a single
                            // top-level entry was tapped, and the title holds it as level1. At
                            // size 2 the second stack entry is the top-level choice and the title
                            // is the deeper one. At size 0, for example when the popup closes
                            // before any tap, both strings stay empty.
                            switch (addressStack.size()) {
                                case 1:
                                    level1 = txt_title.getText().toString();
                                    break;
                                case 2:
                                    level1 = addressStack.get(1);
                                    level2 = txt_title.getText().toString();
                                    break;
                                case 3:
                                    level1 = addressStack.get(1);
                                    level2 = addressStack.get(2);
                                    break;

                            }
                            mCallBack.AddressChanged(level1, level2);
                        }

                    }
                });

        btn_back = mPopView
                .findViewById(R.id.txv_puw_region_backlastlevel);
        btn_commit = mPopView.findViewById(R.id.txv_puw_region_sure);
        txt_title = mPopView.findViewById(R.id.txv_puw_region_select);
        btn_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(BTN_BACK);
            }
        });
        btn_commit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        // Root header label. The first tap pushes this onto addressStack.
        txt_title.setText("全国");
        GridView gridView = mPopView.findViewById(R.id.gv_region);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The copy must be taken before search refills mList in place. clone gives a
                // separate ArrayList that holds the same row maps.
                Map<String, Object> map = mList.get(position);
                String address = String.valueOf(map.get("address"));
                String pushAddress = txt_title.getText().toString();
                @SuppressWarnings("unchecked")
                ArrayList<Map<String, Object>> pushAddressList = (ArrayList<Map<String, Object>>) mList
                        .clone();

                spinnerText.setText(address);
                spinnerText.setTextColor(0xffff6400);
                txt_title.setText(address);
                //判断是否能继续回退
                pushed = addressStack.size() < 2;
                if (pushed) {
                    addressStack.push(pushAddress);
                    addressListStack.push(pushAddressList);
                }
                // Entries whose "level" is city end the drill-down at once. Any other entry is
                // looked up as a parent, and if it has no children SEARCH_DONE closes the popup
                // instead.
                if (String.valueOf(map.get("level")).equals("city")) {
                    mPopupWindow.dismiss();

                } else {
                    search(address);
                }

            }
        });
        // Binds each row's "address" value to tv_address. The adapter reads mList directly, which
        // is why mList is always updated in place.
        addressSimpleAdapter = new SimpleAdapter(mContext, mList,
                R.layout.address_gridview_item, new String[]{"address"},
                new int[]{R.id.tv_address});
        gridView.setAdapter(addressSimpleAdapter);
        // Loads the top level. In the layout editor search returns early and the grid stays empty.
        search("中国");
        t.recycle();
    }


    /**
     * dip转换px
     */
    private int dip2px(float dipValue) {
        // Adds 0.5 before truncating, which rounds to the nearest pixel: 5dp at density 2.75 gives
        // 13.75 + 0.5 = 14.25, so 14px.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * sp转换px
     */
    private float sp2px(float spValue) {
        // Returns the unrounded float product.
        return spValue * scaledDensity;
    }

    /**
     * 给Spinner 设置显示文字
     *
     * @param text
     */
    public void setText(String text) {
        spinnerText.setText(text);
    }

    /**
     * 获得Spinner 显示文字
     */
    public String getText() {
        return spinnerText.getText().toString();
    }

    /**
     * 显示PopWindow 的View
     *
     * @param v
     */
    public void setDropDownView(View v) {
        dropDownView = v;
    }

    /**
     * PopWindow 的宽度
     *
     * @param v
     */
    public void setWidthView(View v) {
        widthView = v;
    }

    /**
     * PopWindow 的高度
     *
     * @param v
     */
    public void setHeightView(View v) {
        heightView = v;
    }

    public void setHeightViewGroup(ViewGroup v) {
        heightViewGroup = v;
    }

    @Override
    public void onClick(View v) {
        rotateUp.setFillAfter(true);
        arrowImg.startAnimation(rotateUp);
        // Width is the measured width of widthView when one is set, else a width given through
        // setSpinnerListWidth, else MATCH_PARENT while that is still 0.
        if (widthView == null) {
            spinnerListWidth = spinnerListWidth == 0 ? LayoutParams.MATCH_PARENT
                    : spinnerListWidth;
        } else {
            spinnerListWidth = widthView.getWidth();
        }

        if (heightView == null) {
            spinnerListHeight = spinnerListHeight == 0 ? LayoutParams.WRAP_CONTENT
                    : spinnerListHeight;
        } else {
            // Height is the gap between the anchor's bottom and heightView's top. With heightView
            // at y=1200 and an anchor at y=200 that is 100 tall, the height is 1200 - 300 = 900px.
            // A gap of zero or less falls back to WRAP_CONTENT.
            int[] location = new int[2];
            heightView.getLocationOnScreen(location);
            spinnerListHeight = location[1];

            if (dropDownView == null) {
                this.getLocationOnScreen(location);
            } else {
                dropDownView.getLocationOnScreen(location);
            }
            spinnerListHeight -= (location[1] + (dropDownView == null ? this : dropDownView).getHeight());
            spinnerListHeight = spinnerListHeight <= 0 ? LayoutParams.WRAP_CONTENT
                    : spinnerListHeight;
        }

        // Runs after the heightView branch and overrides it. Adding the group's own height makes
        // the popup reach the group's bottom: with the group at y=300 and 1500 tall, and the
        // anchor's bottom at 300, the height is 300 - 300 + 1500 = 1500px.
        if (heightViewGroup != null) {
            int[] location = new int[2];
            heightViewGroup.getLocationOnScreen(location);
            spinnerListHeight = location[1];

            if (dropDownView == null) {
                this.getLocationOnScreen(location);
                spinnerListHeight -= (location[1] + this.getHeight());
            } else {
                dropDownView.getLocationOnScreen(location);
                spinnerListHeight -= (location[1] + this.dropDownView
                        .getHeight());
            }

            spinnerListHeight += heightViewGroup.getHeight();
            spinnerListHeight = spinnerListHeight <= 0 ? LayoutParams.WRAP_CONTENT
                    : spinnerListHeight;

        }


        mPopupWindow.setWidth(spinnerListWidth);
        mPopupWindow.setHeight(spinnerListHeight);

        // Anchors below dropDownView when it is set, else below this view, matching the anchor
        // used in the height math.
        if (dropDownView == null) {
            mPopupWindow.showAsDropDown(this);
        } else {
            mPopupWindow.showAsDropDown(dropDownView);
        }
    }

    /**
     * Queries synchronously, then posts SEARCH_DONE so the grid update runs through the handler.
     * The top-level literal key selects getProvince, and any other key is passed to getCity as a
     * parent name.
     */
    public void search(final String key) {
        // The layout editor has no database to read, so previews skip the query.
        if (isInEditMode()) {
            return;
        }
        if (key.equals("中国")) {
            searchResult = provinceCityZoneDatabaseHelper.getProvince();
        } else {
            searchResult = provinceCityZoneDatabaseHelper.getCity(key);
        }
        handler.sendEmptyMessage(SEARCH_DONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Clears the kept rotation so the arrow does not stay turned, then hides it while
        // disabled.
        arrowImg.clearAnimation();
        arrowImg.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Overload of View.startAnimation that takes a direction. It turns the arrow only and does not
     * open or close the popup.
     */
    public void startAnimation(boolean isUp) {
        rotateUp.setFillAfter(true);
        if (isUp)
            arrowImg.startAnimation(rotateUp);
        else
            arrowImg.startAnimation(rotateDown);
    }

    public int getCurrentPosition() {
        return clickPsition;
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

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeigh() {
        return screenHeight;
    }

    /**
     * Only one callback is held: a later call replaces the earlier one, and passing null stops
     * reporting.
     */
    public void addCallBack(NiceAddressSpinnerCallBack callBack) {
        mCallBack = callBack;
    }


    /**
     * Draws one label per string and marks the row whose position equals clickPsition. It reuses
     * convertView when the grid passes one back.
     */
    private class GridViewAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<String> list;

        public GridViewAdapter(Context context, ArrayList<String> list) {
            inflater = LayoutInflater.from(context);
            this.list = list;
        }

        public void setDataList(ArrayList<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.nice_spinner_item, null);
            }
            TextView tv = convertView.findViewById(R.id.spinner_text);
            tv.setText(list.get(position));
            ImageView imgView = convertView.findViewById(R.id.spinner_select);
            if (clickPsition == position) {
                imgView.setVisibility(View.VISIBLE);
            } else {
                imgView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Null until addCallBack is called; the dismiss listener checks it before building the
     * strings.
     */
    private NiceAddressSpinnerCallBack mCallBack;

    public static interface NiceAddressSpinnerCallBack {

        /**
         * Called from the dismiss listener, with "" for any level the user did not reach.
         */
        public void AddressChanged(String level1, String level2);
        //level1 代表省 level2对应有市，有些省没有值。或者是市

    }
}
