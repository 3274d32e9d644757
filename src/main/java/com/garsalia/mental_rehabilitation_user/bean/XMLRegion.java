/*
 * One region entry, built by App.readRegionList from the attributes of a region tag. Any attribute
 * missing from the XML stays null, and children link to their parents only through parent_id.
 */
package com.garsalia.mental_rehabilitation_user.bean;

/**
 * region.xml 中的一个省、市或区县，省的 parent_id 为 "0"
 */
public class XMLRegion {

    private String region_id;
    private String region_name;
    private String parent_id;

    public String getRegion_id() {
        return region_id;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public String getRegion_name() {
        return region_name;
    }

    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }
}
