/*
 * A RecordReader that produces an endless stream of random 11-field demo rows of user, product,
 * price, province, prefecture, IP, coordinates and timestamp. open must run before getMessage
 * because it loads the province hierarchy from china_cities.json and fills the 1000-entry value
 * pools. Each getMessage call overwrites and returns the same Row instance. Progress is a single
 * counter that only seek changes.
 */
package com.alibaba.blink.connectors.hologres.table.source.demo;

import com.alibaba.blink.streaming.connectors.common.reader.MonotonyIncreaseProgress;
import com.alibaba.blink.streaming.connectors.common.reader.RecordReader;
import com.github.javafaker.Faker;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Locale;
import java.util.SplittableRandom;

import org.apache.flink.api.common.functions.RuntimeContext;
import org.apache.flink.api.java.typeutils.RowTypeInfo;
import org.apache.flink.core.io.InputSplit;
import org.apache.flink.types.Row;

public class DemoDataGenerator implements RecordReader<Row, Long> {

    private RowTypeInfo rowTypeInfo;
    private long generateGapMills = 500;
    private long maxCount = Long.MAX_VALUE;
    private final int arity = 11;
    /**
     * One Row is reused for every message, so a caller that keeps a reference sees its values
     * replaced on the next call.
     */
    private Row row = new Row(arity);

    private long currentCount = 0;
    private Faker faker;
    private Province[] provinces;
    /**
     * Shared by the Faker service and getMessage, so all randomness comes from this one generator.
     */
    private SplittableRandom random = new SplittableRandom();

    private String[] userNames = new String[1000];
    private String[] products = new String[1000];
    private String[] ips = new String[1000];
    /**
     * Prices are parsed once in open, so getMessage does no string parsing.
     */
    private BigDecimal[] prices = new BigDecimal[1000];

    public DemoDataGenerator(RowTypeInfo rowTypeInfo, long generateGapMills, long maxCount) {
        this.rowTypeInfo = rowTypeInfo;
        this.generateGapMills = generateGapMills;
        this.maxCount = maxCount;
    }

    @Override
    public void open(InputSplit split, RuntimeContext context) throws IOException {
        faker = new Faker(new Locale("zh-CN"), new FasterRandomService(random));
        Gson gson = new Gson();
        ClassLoader classLoader = Province.class.getClassLoader();
        InputStream inputStream = classLoader.getResourceAsStream("china_cities.json");
        // The try-with-resources closes the resource stream once the JSON is parsed.
        try (Reader reader = new InputStreamReader(inputStream)) {
            provinces = gson.fromJson(reader, Province[].class);
        }
        for (int i = 0; i < userNames.length; i++) {
            userNames[i] = faker.name().name();
            ips[i] = faker.internet().ipV4Address();
            products[i] = faker.commerce().productName();
            prices[i] = new BigDecimal(faker.commerce().price());
        }
    }

    @Override
    public boolean next() {
        // Always true, so the reader never reports the end of its data.
        return true;
    }

    @Override
    public Row getMessage() {
        // idx is never negative, so the modulo indexes are not either.
        int idx = random.nextInt(Integer.MAX_VALUE);
        long idx2 = Math.abs(random.nextLong());

        // As in City.main, one idx picks province, prefecture and city by modulo of each list
        // size. With 34 provinces, idx 100 selects province 32.
        Province province = provinces[idx % provinces.length];
        PrefectureCity prefectureCity = province.getPrefectureCities().get(idx % province.getPrefectureCities().size());
        City city = prefectureCity.getCities().get(idx % prefectureCity.getCities().size());

        row.setField(0, (long) idx);
        row.setField(1, userNames[idx % userNames.length]);
        row.setField(2, idx2);
        // The (int) cast keeps the low 32 bits of idx2 and can be negative, hence the Math.abs
        // of the remainder.
        row.setField(3, products[Math.abs((int) idx2 % products.length)]);
        // prices has the same length (1000) as products, so the same index pairs each product with
        // the price generated beside it in open.
        row.setField(4, prices[Math.abs((int) idx2 % products.length)]);
        row.setField(5, province.getProvinceNameZh());
        row.setField(6, prefectureCity.getPrefectureNameZh());
        row.setField(7, ips[idx % ips.length]);
        row.setField(8, city.getLongtitude());
        row.setField(9, city.getLatitude());
        // Stamped with wall-clock time at generation, not with event time from the data.
        row.setField(10, new Timestamp(System.currentTimeMillis()));

        return row;
    }

    @Override
    public void close() throws IOException {

    }

    @Override
    public void seek(Long count) throws IOException {
        // currentCount changes only here; getMessage does not advance it.
        currentCount = count;
    }

    @Override
    public Long getProgress() throws IOException {
        return currentCount;
    }

    @Override
    public MonotonyIncreaseProgress getMonotonyIncreaseProgress() {
        MonotonyIncreaseProgress progress = new MonotonyIncreaseProgress();
        // Reports currentCount under a single key, matching the one "random" partition of
        // DemoSource.
        progress.add("", currentCount);

        return progress;
    }

    @Override
    public long getDelay() {
        return System.currentTimeMillis();
    }

    @Override
    public long getFetchedDelay() {
        return 0;
    }

    @Override
    public boolean isHeartBeat() {
        return false;
    }

    @Override
    public long getWatermark() {
        // The watermark follows wall-clock time on every call.
        return System.currentTimeMillis();
    }
}
