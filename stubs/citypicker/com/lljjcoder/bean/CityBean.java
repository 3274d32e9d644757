// Stand-in for the com.lljjcoder city picker (not the original library): a small working
// replacement with only the members this app calls.
package com.lljjcoder.bean;

/** A city picked in the city picker. */
public class CityBean {
    private final String name;

    public CityBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
