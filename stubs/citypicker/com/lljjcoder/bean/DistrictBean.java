// Stand-in for the com.lljjcoder city picker (not the original library): a small working
// replacement with only the members this app calls.
package com.lljjcoder.bean;

/** A district picked in the city picker. */
public class DistrictBean {
    private final String name;

    public DistrictBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
