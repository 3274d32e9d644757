// Stand-in for the com.lljjcoder city picker (not the original library): a small working
// replacement with only the members this app calls.
package com.lljjcoder.Interface;

import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

/** The city picker's answer: the confirmed province, city and district, or a cancel. */
public interface OnCityItemClickListener {
    void onSelected(ProvinceBean province, CityBean city, DistrictBean district);

    void onCancel();
}
