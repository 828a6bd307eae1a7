package com.alibaba.blink.store.core.meta;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

import shaded.store.client.com.google.common.collect.ImmutableList;

public class SchemaHelperTest {
    @Test
    public void testFindDuplicateColumn() {
        // The repeated "a" is the third element, so the first repeat by position is reported.
        List<ColumnSchema> columns = ImmutableList.of(
                new Column("a", ColumnSchema.Type.STRING, null),
                new Column("b", ColumnSchema.Type.STRING, null),
                new Column("a", ColumnSchema.Type.STRING, null)
        );
        Assert.assertEquals("a", SchemaHelper.findDuplicateColumn(columns));

        // "A" differs from "a" only in case, and names are compared case-sensitively, so no
        // duplicate is found.
        columns = ImmutableList.of(
                new Column("a", ColumnSchema.Type.STRING, null),
                new Column("b", ColumnSchema.Type.STRING, null),
                new Column("A", ColumnSchema.Type.STRING, null)
        );
        Assert.assertNull(SchemaHelper.findDuplicateColumn(columns));

        columns = ImmutableList.of(
                new Column("a", ColumnSchema.Type.STRING, null),
                new Column("b", ColumnSchema.Type.STRING, null),
                new Column("c", ColumnSchema.Type.STRING, null)
        );
        Assert.assertNull(SchemaHelper.findDuplicateColumn(columns));
    }

    @Test
    public void verifyPattern() {
        // Digits are allowed after the first character but never at the start, as "3a" and "13a"
        // show below.
        Assert.assertTrue(SchemaHelper.REGULAR_NAME_PATTERN.matcher("a").matches());
        Assert.assertTrue(SchemaHelper.REGULAR_NAME_PATTERN.matcher("a3").matches());
        Assert.assertFalse(SchemaHelper.REGULAR_NAME_PATTERN.matcher("ac-aw").matches());
        Assert.assertFalse(SchemaHelper.REGULAR_NAME_PATTERN.matcher("ac#aw").matches());
        Assert.assertFalse(SchemaHelper.REGULAR_NAME_PATTERN.matcher("3a").matches());
        Assert.assertFalse(SchemaHelper.REGULAR_NAME_PATTERN.matcher("13a").matches());

        // A leading underscore is allowed, but other symbols are rejected in any position.
        Assert.assertTrue(SchemaHelper.REGULAR_NAME_PATTERN.matcher("_a").matches());
        Assert.assertFalse(SchemaHelper.REGULAR_NAME_PATTERN.matcher("#a").matches());
        Assert.assertFalse(SchemaHelper.REGULAR_NAME_PATTERN.matcher("-a").matches());


        Assert.assertTrue(SchemaHelper.REGULAR_NAME_PATTERN.matcher("ac_aw").matches());
    }
}
