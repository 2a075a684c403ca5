/*
 * One option in a resource filter, with a code, a display name, a selected flag and its position.
 * The four-argument constructor fills every field at once, while the empty one leaves the strings
 * null, selected false and position 0.
 */
package com.iflytek.jiangxiyun.models;

/**
 * 资源筛选条件(学段/学科/版本/类型)
 */
public class ResFilterModel {

    private String filterCode;
    private String filterName;
    private boolean selected;
    /**
     * No range check; the value is stored as passed.
     */
    private int position;

    public String getFilterCode() {
        return filterCode;
    }

    public void setFilterCode(String filterCode) {
        this.filterCode = filterCode;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ResFilterModel() {
    }

    /**
     * Assigns the arguments as given, with no null or range check.
     */
    public ResFilterModel(String filterCode, String filterName, boolean selected, int position) {
        this.filterCode = filterCode;
        this.filterName = filterName;
        this.selected = selected;
        this.position = position;
    }
}
