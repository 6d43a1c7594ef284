/*
 * Shows a tappable bar with a centered marquee label and a right-hand arrow that opens a popup of
 * three linked lists for province, city and area. At construction the names are parsed from a raw
 * JSON resource into three parallel nested lists, and each list has its own adapter whose current
 * index is the selection state. Picking a province loads its cities and clears areas, picking a
 * city loads that province's areas, and each pick rewrites the label. Confirm and reset buttons
 * close the popup and report the three names to the single registered callback.
 */
package com.obvato;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvato.utils.AppUtils;
import com.obvato.utils.StringUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NiceAddressSelector extends RelativeLayout implements View.OnClickListener {
    private Context mContext;
    private PopupWindow mPopupWindow;
    private TextView spinnerText;
    private ImageView arrowImg;
    /**
     * Label color used only while nothing is chosen; chosen names are drawn in the fixed color set
     * in setSpinnerText.
     */
    private int spinnerTextColor;

    /**
     * Placeholder from the NiceSpinner_Text attribute, shown whenever the label gets blank text;
     * null when the attribute is absent.
     */
    private String spinnerTextTitle;
    /**
     * Optional reference views for anchoring and sizing the popup; each stays null until its
     * setter is called, and onClick then falls back to this view or to default sizes.
     */
    private View dropDownView;
    private View widthView;
    private View heightView;
    private ViewGroup heightViewGroup;
    /**
     * Popup size in pixels or a LayoutParams constant; 0 means unset, and onClick replaces 0 with
     * MATCH_PARENT for width or WRAP_CONTENT for height and keeps that value for later taps.
     */
    private int spinnerListWidth;
    private int spinnerListHeight;
    private View mPopView;
    private Animation rotateUp;
    private Animation rotateDown;
    private RecyclerView lv_province, lv_city, lv_area;
    private AddressAdapter provinceAdapter;
    private AddressAdapter cityAdapter;
    private AddressAdapter areaAdapter;

    /**
     * Parallel nested lists: cityList.get(i) holds the cities of provinceList.get(i), and
     * areaList.get(i).get(j) holds the areas of city j in province i.
     */
    ArrayList<String> provinceList;
    ArrayList<ArrayList<String>> cityList;
    ArrayList<ArrayList<ArrayList<String>>> areaList;

    public NiceAddressSelector(Context context) {
        super(context);
        mContext = context;
        // Passing null attrs makes the styled-attribute defaults apply: no title and the default
        // label color.
        init(null);
    }

    public NiceAddressSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    /**
     * Each getter returns the name at its adapter's current index, or an empty string when nothing
     * is chosen at that level.
     */
    public String getProvince() {
        return provinceAdapter.getData();
    }

    public String getCity() {
        return cityAdapter.getData();
    }

    public String getArea() {
        return areaAdapter.getData();
    }

    /**
     * Matches by substring, so the first entry containing the given text wins. Each setCurrentItem
     * fires that level's listener, which fills the next adapter, so levels must be set in
     * province, city, area order. It stops at the first blank argument or unmatched level, leaving
     * deeper levels as the listener left them.
     */
    public void setAddress(String province, String city, String area) {
        if (StringUtils.isBlank(province)) return;
        int proIndex = 0;
        for (; proIndex < provinceList.size(); proIndex++) {
            if (provinceList.get(proIndex).contains(province)) {
                provinceAdapter.setCurrentItem(proIndex);
                break;
            }
        }
        // A loop that finds nothing ends with the index equal to the size, which is how a miss is
        // detected here.
        if (proIndex >= provinceList.size()) return;
        // cityList can be shorter than provinceList if parsing stopped partway, so the index is
        // checked against it too.
        if (proIndex >= cityList.size()) return;
        if (StringUtils.isBlank(city)) return;
        int cityIndex = 0;
        // Searches the data list rather than the adapter; both hold the same names because the
        // province listener just copied cityList.get(proIndex) into the city adapter.
        for (; cityIndex < cityList.get(proIndex).size(); cityIndex++) {
            if (cityList.get(proIndex).get(cityIndex).contains(city)) {
                cityAdapter.setCurrentItem(cityIndex);
                break;
            }
        }
        if (cityIndex >= cityList.get(proIndex).size()) return;
        // Same length guard for areaList, which can also be shorter after a partial parse.
        if (proIndex < areaList.size() && cityIndex < areaList.get(proIndex).size()) {
            if (StringUtils.isBlank(area)) return;
            int areaIndex = 0;
            for (; areaIndex < areaList.get(proIndex).get(cityIndex).size(); areaIndex++) {
                if (areaList.get(proIndex).get(cityIndex).get(areaIndex).contains(area)) {
                    areaAdapter.setCurrentItem(areaIndex);
                    break;
                }
            }
        }

    }

    private void init(AttributeSet attrs) {
        AppUtils.setContext(mContext);
        setOnClickListener(this);
        // Hides the soft keyboard when the bar is touched; returning false leaves the touch
        // unconsumed so the click still reaches onClick.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (mInputMethodManager != null) {
                    mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });
        // TextView runs a marquee only while focused or selected, so reporting focus at all times
        // keeps a long label scrolling.
        spinnerText = new AppCompatTextView(mContext) {
            @Override
            public boolean isFocused() {
                return true;
            }
        };
        spinnerText.setSingleLine(true);
        spinnerText.setFocusable(true);
        spinnerText.setFocusableInTouchMode(true);
        spinnerText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 repeats the marquee without end.
        spinnerText.setMarqueeRepeatLimit(-1);
        spinnerText.setGravity(Gravity.CENTER);
        spinnerText.setId(R.id.spinner_text);
        spinnerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        TypedArray t = mContext.obtainStyledAttributes(attrs, R.styleable.NiceSpinner);
        spinnerTextTitle = t.getString(R.styleable.NiceSpinner_Text);
        spinnerTextColor = t.getColor(R.styleable.NiceSpinner_TextColor, 0xFF53565F);
        // Both values are copied into fields before recycling, since the TypedArray must not be
        // read afterwards.
        t.recycle();
        // An empty string makes setSpinnerText show the title in the attribute color.
        setSpinnerText("");
        RelativeLayout.LayoutParams spinnerTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        spinnerTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(spinnerText, spinnerTextParams);
        arrowImg = new ImageView(mContext);
        arrowImg.setImageResource(R.mipmap.xiangxiajiantou);
        rotateUp = AnimationUtils.loadAnimation(mContext, R.anim.spinner_arrow_animation_up);
        rotateUp.setInterpolator(new LinearInterpolator());
        rotateDown = AnimationUtils.loadAnimation(mContext, R.anim.spinner_arrow_animation_down);
        rotateDown.setInterpolator(new LinearInterpolator());
        RelativeLayout.LayoutParams arrowImgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowImgParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowImgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowImgParams.setMargins(0, 0, AppUtils.dip2px(10), 0);
        addView(arrowImg, arrowImgParams);
        mPopView = LayoutInflater.from(mContext).inflate(R.layout.layout_nice_address_selector, null);
        // The last argument makes the window focusable; with outside touches allowed, a tap
        // outside dismisses it and the dismiss listener turns the arrow back.
        mPopupWindow = new PopupWindow(mPopView, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // fillAfter keeps the arrow at its end angle instead of snapping back when the
                // animation finishes.
                rotateDown.setFillAfter(true);
                arrowImg.startAnimation(rotateDown);
            }
        });

        // initData must run first, because initList hands provinceList to the province adapter.
        initData();
        initList();

        TextView btn_ok = mPopView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
                if (mCallBack != null) {
                    // Reports the current names, which are empty strings for levels with no
                    // selection.
                    mCallBack.AddressChanged(getProvince(), getCity(), getArea());
                }
            }
        });

        TextView btn_reset = mPopView.findViewById(R.id.btn_reset);
        btn_reset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing each level fires its listener with -1: the city one empties the area
                // list and the province one empties the city and area lists; province is cleared
                // last, so the label ends on the title and the callback receives three empty
                // strings.
                areaAdapter.setCurrentItem(-1);
                cityAdapter.setCurrentItem(-1);
                provinceAdapter.setCurrentItem(-1);
                mPopupWindow.dismiss();
                if (mCallBack != null) {
                    mCallBack.AddressChanged(getProvince(), getCity(), getArea());
                }
            }
        });
    }

    /**
     * Blank text shows the title in the attribute color; any other text uses the fixed selection
     * color, so the color also tells whether something is picked.
     */
    private void setSpinnerText(String text) {
        if (StringUtils.isBlank(text)) {
            spinnerText.setText(spinnerTextTitle);
            spinnerText.setTextColor(spinnerTextColor);
        } else {
            spinnerText.setText(text);
            spinnerText.setTextColor(0xFFFF6400);
        }
    }


    /**
     * Expects a JSON array of objects with "name" and "city", each city holding "name" and an
     * "area" array of strings. A province's name is added before its cities are read, so a failure
     * partway leaves provinceList one entry longer than the other two; the exception is only
     * printed and what was parsed stays.
     */
    private void initData() {
        provinceList = new ArrayList<>();
        cityList = new ArrayList<>();
        areaList = new ArrayList<>();

        long startMillis = System.currentTimeMillis();
        try {
            InputStream is = mContext.getResources().openRawResource(R.raw.province);
            // InputStreamReader without a charset decodes with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) sb.append(line);
            reader.close();
            JSONArray provinces = new JSONArray(sb.toString());
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject pro = provinces.getJSONObject(i);
                provinceList.add(pro.getString("name"));
                JSONArray cities = pro.getJSONArray("city");
                ArrayList<String> cityNameArr = new ArrayList<>();
                ArrayList<ArrayList<String>> areaNamesByCity = new ArrayList<>();
                for (int j = 0; j < cities.length(); j++) {
                    JSONObject city = cities.getJSONObject(j);
                    cityNameArr.add(city.getString("name"));
                    JSONArray areas = city.getJSONArray("area");
                    ArrayList<String> areaNames = new ArrayList<>();
                    for (int k = 0; k < areas.length(); k++) areaNames.add(areas.getString(k));
                    areaNamesByCity.add(areaNames);
                }
                // City and area lists are appended together after the inner loops, keeping them
                // aligned with provinceList index for index when a province parses fully.
                areaList.add(areaNamesByCity);
                cityList.add(cityNameArr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        long endMillis = System.currentTimeMillis();
        // Logs how long loading and parsing took, in milliseconds.
        Log.d("=========>", "init province data neeed " + (endMillis - startMillis) + " ms");
    }

    private void initList() {
        provinceAdapter = new AddressAdapter();
        cityAdapter = new AddressAdapter();
        areaAdapter = new AddressAdapter();

        // Runs on a tap or on setCurrentItem. Position -1 from a reset, or one past a short
        // cityList, empties the city list; areas are always emptied because the old city choice no
        // longer applies, and setAddressList resets the city index to -1.
        provinceAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position >= 0 && position < cityList.size()) {
                    cityAdapter.setAddressList(cityList.get(position));
                } else {
                    cityAdapter.setAddressList(new ArrayList<String>());
                }
                areaAdapter.setAddressList(new ArrayList<String>());
            }
        });

        cityAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Areas are looked up under the province adapter's current index; a position of -1
                // skips the lookup by short-circuit and empties the area list.
                if (position >= 0 && position < areaList.get(provinceAdapter.getCurrentItem()).size()) {
                    areaAdapter.setAddressList(areaList.get(provinceAdapter.getCurrentItem()).get(position));
                } else {
                    areaAdapter.setAddressList(new ArrayList<String>());
                }
            }
        });

        lv_province = mPopView.findViewById(R.id.lv_province);
        lv_province.setLayoutManager(new LinearLayoutManager(mContext));
        // The vertical orientation gives horizontal divider lines between rows.
        lv_province.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        lv_province.setAdapter(provinceAdapter);
        // Only the province list is filled here; city and area lists stay empty until a province
        // is picked.
        provinceAdapter.setAddressList(provinceList);


        lv_city = mPopView.findViewById(R.id.lv_city);
        lv_city.setLayoutManager(new LinearLayoutManager(mContext));
        lv_city.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        lv_city.setAdapter(cityAdapter);

        lv_area = mPopView.findViewById(R.id.lv_area);
        lv_area.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        lv_area.setLayoutManager(new LinearLayoutManager(mContext));
        lv_area.setAdapter(areaAdapter);

    }

    public void setDropDownView(View v) {
        dropDownView = v;
    }

    public void setWidthView(View v) {
        widthView = v;
    }

    public void setHeightView(View v) {
        heightView = v;
    }

    public void setHeightViewGroup(ViewGroup v) {
        heightViewGroup = v;
    }

    @Override
    public void onClick(View view) {
        // The up rotation is held with fillAfter until the dismiss listener plays the down one.
        rotateUp.setFillAfter(true);
        arrowImg.startAnimation(rotateUp);
        // A widthView gives its current laid-out width; otherwise a width from setSpinnerListWidth
        // is kept, and 0 becomes MATCH_PARENT.
        if (widthView == null)
            spinnerListWidth = spinnerListWidth == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : spinnerListWidth;
        else spinnerListWidth = widthView.getWidth();
        if (heightView == null)
            spinnerListHeight = spinnerListHeight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : spinnerListHeight;
        else {
            // Height becomes the on-screen gap from the anchor's bottom to heightView's top.
            // Example: heightView top 1500, anchor top 300, anchor height 100 gives 1500 - 300 -
            // 100 = 1100; a gap of 0 or less falls back to WRAP_CONTENT.
            int[] location = new int[2];
            heightView.getLocationOnScreen(location);
            spinnerListHeight = location[1];
            // The dropDownView's top and height are used when one is set.
            if (dropDownView == null) {
                getLocationOnScreen(location);
            } else {
                dropDownView.getLocationOnScreen(location);
            }
            spinnerListHeight = spinnerListHeight - location[1] - (dropDownView == null ? this : dropDownView).getHeight();
            spinnerListHeight = spinnerListHeight <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : spinnerListHeight;
        }

        // A heightViewGroup overrides the heightView result and measures to the group's bottom:
        // group top 200, group height 1800, anchor top 300, anchor height 100 gives 200 - 300 -
        // 100 + 1800 = 1600.
        if (heightViewGroup != null) {
            int[] location = new int[2];
            heightViewGroup.getLocationOnScreen(location);
            spinnerListHeight = location[1];
            if (dropDownView == null) {
                getLocationOnScreen(location);
                spinnerListHeight = spinnerListHeight - location[1] - getHeight();
            } else {
                dropDownView.getLocationOnScreen(location);
                spinnerListHeight = spinnerListHeight - location[1] - dropDownView.getHeight();
            }
            spinnerListHeight = spinnerListHeight + heightViewGroup.getHeight();
            spinnerListHeight = spinnerListHeight <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : spinnerListHeight;
        }
        // The sizes are applied before each show so the values just computed take effect.
        mPopupWindow.setWidth(spinnerListWidth);
        mPopupWindow.setHeight(spinnerListHeight);
        // The popup opens directly below dropDownView when one is set, else below this bar.
        if (dropDownView == null)
            mPopupWindow.showAsDropDown(this);
        else mPopupWindow.showAsDropDown(dropDownView);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Clearing the animation drops any held rotation, and GONE removes the arrow from layout
        // while disabled.
        arrowImg.clearAnimation();
        arrowImg.setVisibility(enabled ? VISIBLE : GONE);
    }

    public int getSpinnerListWidth() {
        return spinnerListWidth;
    }

    /**
     * Used only when no widthView is set; 0 leaves onClick to pick MATCH_PARENT.
     */
    public void setSpinnerListWidth(int width) {
        this.spinnerListWidth = width;
    }

    public int getSpinnerListHeight() {
        return spinnerListHeight;
    }

    /**
     * Used only when neither heightView nor heightViewGroup is set; 0 leaves onClick to pick
     * WRAP_CONTENT.
     */
    public void setSpinnerListHeight(int height) {
        this.spinnerListHeight = height;
    }

    private NiceAddressSpinnerCallBack mCallBack;

    /**
     * Only one callback is kept; each call replaces the previous one, and null stops reporting.
     */
    public void addCallBack(NiceAddressSpinnerCallBack callBack) {
        mCallBack = callBack;
    }

    // 通过自定义接口返回自己想要的数据
    public interface NiceAddressSpinnerCallBack {
        void AddressChanged(String province, String city, String area);
    }

    /**
     * Holds one level's names and its selected index, with -1 meaning none, and forwards each
     * selection to a listener so the next level can refill.
     */
    private class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.DefineViewHolder> {
        /**
         * setAddressList copies entries into this list, so clearing it never touches the parsed
         * data lists.
         */
        private ArrayList<String> addressList = new ArrayList<String>();

        private int currentItem = -1;
        private AdapterView.OnItemClickListener itemClickListener;

        public AddressAdapter() {
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        /**
         * Acts like a tap from code: redraws the old and new rows, updates the label, and fires
         * the listener with the position as both position and id, passing null views.
         */
        public void setCurrentItem(int position) {
            notifyItemChanged(currentItem);
            currentItem = position;
            notifyItemChanged(currentItem);
            setSpinnerText(getData());
            if (itemClickListener != null)
                itemClickListener.onItemClick(null, null, currentItem, currentItem);
        }

        public int getCurrentItem() {
            return currentItem;
        }

        /**
         * Returns an empty string rather than null when nothing is selected or the index is out of
         * range, so the callback never receives null names.
         */
        public String getData() {
            if (currentItem >= 0 && currentItem < addressList.size())
                return addressList.get(currentItem);
            else return "";
        }

        /**
         * A new list always starts unselected; the label is not changed here.
         */
        public void setAddressList(ArrayList<String> list) {
            currentItem = -1;
            addressList.clear();
            addressList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public AddressAdapter.DefineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nice_address_selector_item, parent, false);
            return new AddressAdapter.DefineViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AddressAdapter.DefineViewHolder holder, int position) {
            holder.spinner_text.setText(addressList.get(position));
            // Only the selected row is marked selected, for the item layout to style.
            holder.spinner_text.setSelected(currentItem == position);
        }


        @Override
        public int getItemCount() {
            return addressList.size();
        }

        class DefineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView spinner_text;
            public ImageView spinner_select;

            public DefineViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                spinner_text = itemView.findViewById(R.id.spinner_text);
                spinner_select = itemView.findViewById(R.id.spinner_select);
            }

            @Override
            public void onClick(View view) {
                // getAdapterPosition can be NO_POSITION (-1), for instance just after
                // notifyDataSetChanged, so such clicks are ignored.
                int position = getAdapterPosition();
                if (position >= 0) {
                    // Same steps as setCurrentItem, except the listener also receives the clicked
                    // row view.
                    notifyItemChanged(currentItem);
                    currentItem = getAdapterPosition();
                    notifyItemChanged(currentItem);
                    setSpinnerText(getData());
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(null, view, position, position);
                }
            }
        }
    }


}
