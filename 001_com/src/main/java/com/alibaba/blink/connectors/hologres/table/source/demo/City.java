/*
 * Holds one city's names, code and coordinates, filled in by Gson from china_cities.json. main is
 * a standalone timing run. It builds pools of 1000 fake user names, products and IPv4 addresses,
 * then fills one reused 11-slot row array 500001 times (i from 0 to 500000 inclusive). At the end
 * it prints the elapsed milliseconds for that loop only.
 */
package com.alibaba.blink.connectors.hologres.table.source.demo;

import com.github.javafaker.Faker;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Locale;
import java.util.SplittableRandom;

public class City implements Serializable {

    private String nameZh;
    private String name;
    private String code;
    private String longtitude;
    private String latitude;

    public City(String nameZh, String name, String code, String longtitude, String latitude) {
        this.nameZh = nameZh;
        this.name = name;
        this.code = code;
        this.longtitude = longtitude;
        this.latitude = latitude;
    }

    public String getLongtitude() {
        return longtitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public static void main(String[] args) {
        SplittableRandom random = new SplittableRandom();
        String[] userNames = new String[1000];
        String[] products = new String[1000];
        String[] ips = new String[1000];

        Object[] row = new Object[11];

        // Faker uses a zh-CN locale and draws from the same SplittableRandom that the loop uses.
        Faker faker = new Faker(new Locale("zh-CN"), new FasterRandomService(random));
        Gson gson = new Gson();
        ClassLoader classLoader = Province.class.getClassLoader();
        InputStream inputStream = classLoader.getResourceAsStream("china_cities.json");
        Reader reader = new InputStreamReader(inputStream);
        // The JSON is read as an array of Province, each holding prefecture cities that each hold
        // City entries.
        Province[] provinces = gson.fromJson(reader, Province[].class);
        for (int i = 0; i < userNames.length; i++) {
            userNames[i] = faker.name().name();
            products[i] = faker.commerce().productName();
            ips[i] = faker.internet().ipV4Address();
        }
        long start = System.currentTimeMillis();
        for (int i = 0; i <= 500000; i++) {
            int idx = Math.abs(random.nextInt());
            long idx2 = Math.abs(random.nextLong());

            // One idx picks all three levels by taking it modulo each list's size. For example,
            // idx 100 with 34 provinces selects province 32.
            Province province = provinces[idx % provinces.length];
            PrefectureCity prefectureCity = province.getPrefectureCities().get(idx % province.getPrefectureCities().size());
            City city = prefectureCity.getCities().get(idx % prefectureCity.getCities().size());

            row[0] = (long) idx;
            row[1] = userNames[idx % userNames.length];
            row[2] = idx2;
            // The product index comes from the low 32 bits of idx2, so it varies separately from
            // the idx-based name and IP.
            row[3] = products[Math.abs((int) idx2) % products.length];
            // Unlike DemoDataGenerator, the price is generated and parsed anew for every row, so
            // that cost is inside the timed loop.
            row[4] = new BigDecimal(faker.commerce().price());
            row[5] = province.getProvinceNameZh();
            row[6] = prefectureCity.getPrefectureNameZh();
            row[7] = ips[idx % ips.length];
            row[8] = city.getLongtitude();
            row[9] = city.getLatitude();
            row[10] = new Timestamp(System.currentTimeMillis());
        }
        // Timing starts after the pools are built, so it measures only the row-filling loop.
        System.out.println("Cost: " + (System.currentTimeMillis() - start));

    }
}
