// Stand-in for the com.lljjcoder city picker (not the original library): a small working
// replacement with only the members this app calls.
package com.lljjcoder.style.citypickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A dialog with three wheels, province, city and district, read from the app's assets/region.xml
 * (&lt;region region_id region_name parent_id/&gt;; provinces under parent "0"). It starts on the
 * configured province/city/district; confirm answers onSelected, cancel (or back) onCancel.
 */
public class CityPickerView {
    private static final String TAG = "CityPickerView";

    private Context mContext;
    private CityConfig mConfig = new CityConfig.Builder().build();
    private OnCityItemClickListener mListener;
    /** Regions by parent_id; null until read. */
    private Map<String, List<Region>> mChildren;

    private static class Region {
        final String id;
        final String name;

        Region(String id, String name) {
            this.id = id;
            this.name = name != null ? name : "";
        }
    }

    public void init(Context context) {
        mContext = context;
    }

    public void setConfig(CityConfig config) {
        mConfig = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        mListener = listener;
    }

    public void showCityPicker() {
        if (mChildren == null) {
            // Here the regions come from the app's own assets/region.xml. If that file cannot be
            // read, the picker silently never appears. The library reads the city data bundled
            // with it.
            mChildren = readRegions(mContext);
            if (mChildren == null) {
                return;
            }
        }
        List<Region> provinces = new ArrayList<>();
        for (Region province : children("0")) {
            if (mConfig.isShowGAT() || !(province.name.startsWith("香港")
                    || province.name.startsWith("澳门") || province.name.startsWith("台湾"))) {
                provinces.add(province);
            }
        }
        if (provinces.isEmpty()) {
            return;
        }

        // The picker is a Dialog that sits at the bottom of the screen. The library shows it in a
        // PopupWindow instead.
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(mContext);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(color(mConfig.getTitleBackgroundColor(), Color.LTGRAY));
        TextView cancel = text(mConfig.getCancelText(), mConfig.getCancelTextSize(), mConfig.getCancelTextColor());
        TextView title = text(mConfig.getTitle(), mConfig.getTitleTextSize(), mConfig.getTitleTextColor());
        title.setGravity(Gravity.CENTER);
        TextView confirm = text(mConfig.getConfirmText(), mConfig.getConfirmTextSize(), mConfig.getConfirmTextColor());
        titleBar.addView(cancel);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(confirm);
        root.addView(titleBar);

        LinearLayout wheels = new LinearLayout(mContext);
        NumberPicker provinceWheel = wheel(wheels);
        NumberPicker cityWheel = wheel(wheels);
        NumberPicker districtWheel = wheel(wheels);
        root.addView(wheels);

        List<Region> cities = new ArrayList<>();
        List<Region> districts = new ArrayList<>();
        fill(provinceWheel, provinces, indexOf(provinces, mConfig.getDefaultProvinceName()), mConfig.isProvinceCyclic());
        fillChildren(cityWheel, cities, provinces.get(provinceWheel.getValue()), mConfig.getDefaultCityName(), mConfig.isCityCyclic());
        fillChildren(districtWheel, districts, selected(cities, cityWheel), mConfig.getDefaultDistrict(), mConfig.isDistrictCyclic());
        provinceWheel.setOnValueChangedListener((picker, oldValue, newValue) -> {
            fillChildren(cityWheel, cities, provinces.get(newValue), null, mConfig.isCityCyclic());
            fillChildren(districtWheel, districts, selected(cities, cityWheel), null, mConfig.isDistrictCyclic());
        });
        cityWheel.setOnValueChangedListener((picker, oldValue, newValue) ->
                fillChildren(districtWheel, districts, selected(cities, cityWheel), null, mConfig.isDistrictCyclic()));

        cancel.setOnClickListener(v -> dialog.cancel());
        dialog.setOnCancelListener(d -> {
            if (mListener != null) {
                mListener.onCancel();
            }
        });
        confirm.setOnClickListener(v -> {
            dialog.dismiss();
            if (mListener != null) {
                Region city = selected(cities, cityWheel);
                Region district = selected(districts, districtWheel);
                mListener.onSelected(new ProvinceBean(provinces.get(provinceWheel.getValue()).name),
                        new CityBean(city == null ? "" : city.name),
                        new DistrictBean(district == null ? "" : district.name));
            }
        });

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (!mConfig.isShowBackground()) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        dialog.show();
    }

    private List<Region> children(String parentId) {
        List<Region> list = mChildren.get(parentId);
        return list != null ? list : new ArrayList<>();
    }

    /** Puts parent's children into the list and the wheel, on the one named start if any. */
    private void fillChildren(NumberPicker wheel, List<Region> list, Region parent, String start, boolean cyclic) {
        list.clear();
        if (parent != null) {
            list.addAll(children(parent.id));
        }
        fill(wheel, list, indexOf(list, start), cyclic);
    }

    private static void fill(NumberPicker wheel, List<Region> list, int value, boolean cyclic) {
        String[] names = new String[Math.max(1, list.size())];
        names[0] = "";
        for (int i = 0; i < list.size(); i++) {
            names[i] = list.get(i).name;
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(value);
        wheel.setWrapSelectorWheel(cyclic);
    }

    private static Region selected(List<Region> list, NumberPicker wheel) {
        return list.isEmpty() ? null : list.get(wheel.getValue());
    }

    private static int indexOf(List<Region> list, String name) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).name.equals(name)) {
                return i;
            }
        }
        return 0;
    }

    private NumberPicker wheel(LinearLayout parent) {
        NumberPicker wheel = new NumberPicker(mContext);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private TextView text(String text, int sizeSp, String color) {
        TextView view = new TextView(mContext);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color(color, Color.DKGRAY));
        int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private static int color(String value, int fallback) {
        try {
            return Color.parseColor(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** assets/region.xml grouped by parent_id, in file order; null when it cannot be read. */
    private static Map<String, List<Region>> readRegions(Context context) {
        Map<String, List<Region>> children = new HashMap<>();
        try (InputStream in = context.getAssets().open("region.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "region".equals(parser.getName())) {
                    String parentId = parser.getAttributeValue(null, "parent_id");
                    List<Region> list = children.get(parentId);
                    if (list == null) {
                        list = new ArrayList<>();
                        children.put(parentId, list);
                    }
                    list.add(new Region(parser.getAttributeValue(null, "region_id"),
                            parser.getAttributeValue(null, "region_name")));
                }
            }
            return children;
        } catch (Exception e) {
            Log.i(TAG, "cannot read region.xml: " + e.getMessage());
            return null;
        }
    }
}
