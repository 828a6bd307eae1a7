/*
 * A read-only province entry: its Chinese name and its prefecture-level cities, each listing its
 * own cities; both fields stay null until something fills them.
 */
package com.alibaba.blink.connectors.hologres.table.source.demo;

import java.io.Serializable;
import java.util.List;

/**
 * A province of china_cities.json with its prefecture-level cities.
 */
public class Province implements Serializable {

    private String provinceNameZh;
    private List<PrefectureCity> prefectureCities;

    public String getProvinceNameZh() {
        return provinceNameZh;
    }

    public List<PrefectureCity> getPrefectureCities() {
        return prefectureCities;
    }
}
