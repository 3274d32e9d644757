// Stand-in for the com.lljjcoder city picker (not the original library): a small working
// replacement with only the members this app calls.
package com.lljjcoder.citywheel;

/** The city picker's look, texts and starting place; built with CityConfig.Builder. */
public class CityConfig {

    /** The columns shown: province, city and district. */
    public enum WheelType {
        /**
         * The library's enum also has PRO and PRO_CITY; this stub has only this value.
         */
        PRO_CITY_DIS
    }

    private final Builder b;

    private CityConfig(Builder builder) {
        b = builder;
    }

    public String getTitle() { return b.title; }
    public int getTitleTextSize() { return b.titleTextSize; }
    public String getTitleTextColor() { return b.titleTextColor; }
    public String getTitleBackgroundColor() { return b.titleBackgroundColor; }
    public String getConfirmText() { return b.confirmText; }
    public int getConfirmTextSize() { return b.confirmTextSize; }
    public String getConfirmTextColor() { return b.confirmTextColor; }
    public String getCancelText() { return b.cancelText; }
    public int getCancelTextSize() { return b.cancelTextSize; }
    public String getCancelTextColor() { return b.cancelTextColor; }
    public boolean isShowBackground() { return b.showBackground; }
    public String getDefaultProvinceName() { return b.province; }
    public String getDefaultCityName() { return b.city; }
    public String getDefaultDistrict() { return b.district; }
    public boolean isProvinceCyclic() { return b.provinceCyclic; }
    public boolean isCityCyclic() { return b.cityCyclic; }
    public boolean isDistrictCyclic() { return b.districtCyclic; }
    public boolean isShowGAT() { return b.showGAT; }

    public static class Builder {
        private String title = "选择城市";
        private int titleTextSize = 18;
        private String titleTextColor = "#585858";
        private String titleBackgroundColor = "#E9E9E9";
        private String confirmText = "确定";
        private int confirmTextSize = 16;
        private String confirmTextColor = "#0000FF";
        private String cancelText = "取消";
        private int cancelTextSize = 16;
        private String cancelTextColor = "#000000";
        private boolean showBackground = true;
        private String province;
        private String city;
        private String district;
        private boolean provinceCyclic = true;
        private boolean cityCyclic = true;
        private boolean districtCyclic = true;
        private boolean showGAT = true;

        public Builder title(String value) { title = value; return this; }
        public Builder titleTextSize(int value) { titleTextSize = value; return this; }
        public Builder titleTextColor(String value) { titleTextColor = value; return this; }
        public Builder titleBackgroundColor(String value) { titleBackgroundColor = value; return this; }
        public Builder confirTextColor(String value) { confirmTextColor = value; return this; }
        public Builder confirmText(String value) { confirmText = value; return this; }
        public Builder confirmTextSize(int value) { confirmTextSize = value; return this; }
        public Builder cancelTextColor(String value) { cancelTextColor = value; return this; }
        public Builder cancelText(String value) { cancelText = value; return this; }
        public Builder cancelTextSize(int value) { cancelTextSize = value; return this; }
        /** Only PRO_CITY_DIS exists: the picker always shows all three columns. */
        public Builder setCityWheelType(WheelType value) { return this; }
        /** Dims the screen behind the picker. */
        public Builder showBackground(boolean value) { showBackground = value; return this; }
        public Builder province(String value) { province = value; return this; }
        public Builder city(String value) { city = value; return this; }
        public Builder district(String value) { district = value; return this; }
        public Builder provinceCyclic(boolean value) { provinceCyclic = value; return this; }
        public Builder cityCyclic(boolean value) { cityCyclic = value; return this; }
        public Builder districtCyclic(boolean value) { districtCyclic = value; return this; }
        /** Whether 香港, 澳门 and 台湾 are offered. */
        public Builder setShowGAT(boolean value) { showGAT = value; return this; }
        // The wheels are the platform's NumberPicker, which keeps its own look: these are accepted only.
        public Builder visibleItemsCount(int value) { return this; }
        /**
         * In the library these set the wheels' visible rows, shadows and divider line; this stub
         * ignores the value and keeps no getter for it.
         */
        public Builder drawShadows(boolean value) { return this; }
        public Builder setLineColor(String value) { return this; }
        public Builder setLineHeigh(int value) { return this; }

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
