package com.alibaba.blink.connectors.hologres.table.source.demo;

import java.io.Serializable;
import java.util.List;

/**
 * A prefecture-level city of china_cities.json with its cities and districts.
 */
public class PrefectureCity implements Serializable {

    /**
     * No setter or constructor sets these fields; they stay null unless filled reflectively.
     */
    private String prefectureNameZh;
    private List<City> cities;

    public String getPrefectureNameZh() {
        return prefectureNameZh;
    }

    public List<City> getCities() {
        return cities;
    }
}
