/*
 * One city's row of statistics. The count is held as a string, and the two rates are doubles that
 * default to 0.0.
 */
package com.iflytek.jiangxiyun.models;

/**
 * 督导统计: 地市的资源数/空间建设率/活跃率
 */
public class RegulationModel {

    private String cityName;
    private String num;
    /**
     * No range check is made; the class does not fix whether the rates are fractions or
     * percentages.
     */
    private double establishRate;
    private double activeRate;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setEstablishRate(double establishRate) {
        this.establishRate = establishRate;
    }

    public void setActiveRate(double activeRate) {
        this.activeRate = activeRate;
    }

    public String getNum() {
        return num;
    }

    public double getEstablishRate() {
        return establishRate;
    }

    public double getActiveRate() {
        return activeRate;
    }
}
