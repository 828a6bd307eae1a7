/*
 * Tests the name pattern and duplicate-column check in SchemaHelper, and the flagging, name map
 * and equality that the TableSchema constructor sets up. A shared helper builds a two-column
 * schema whose only variable input is the table group name, so two calls with the same name must
 * give equal schemas.
 */
package com.alibaba.blink.store.core.meta;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

import shaded.store.client.com.google.common.collect.ImmutableList;

public class SchemaHelperTest {
    @Test
    public void testFindDuplicateColumn() {
        // The repeated "a" is the last element, so it is found only when the third column is read.
        List<ColumnSchema> columns = ImmutableList.of(
                new Column("a", ColumnSchema.Type.STRING, null),
                new Column("b", ColumnSchema.Type.STRING, null),
                new Column("a", ColumnSchema.Type.STRING, null)
        );
        Assert.assertEquals("a", SchemaHelper.findDuplicateColumn(columns));

        // Lowercase and uppercase names are distinct, so no duplicate is reported.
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
        // matches() must cover the whole string, so "ac-aw" fails even though its prefix "ac"
        // alone would match.
        Assert.assertTrue(SchemaHelper.REGULAR_NAME_PATTERN.matcher("a").matches());
        Assert.assertTrue(SchemaHelper.REGULAR_NAME_PATTERN.matcher("a3").matches());
        Assert.assertFalse(SchemaHelper.REGULAR_NAME_PATTERN.matcher("ac-aw").matches());
        Assert.assertFalse(SchemaHelper.REGULAR_NAME_PATTERN.matcher("ac#aw").matches());
        // A leading digit fails because the first character class excludes digits.
        Assert.assertFalse(SchemaHelper.REGULAR_NAME_PATTERN.matcher("3a").matches());
        Assert.assertFalse(SchemaHelper.REGULAR_NAME_PATTERN.matcher("13a").matches());

        Assert.assertTrue(SchemaHelper.REGULAR_NAME_PATTERN.matcher("_a").matches());
        Assert.assertFalse(SchemaHelper.REGULAR_NAME_PATTERN.matcher("#a").matches());
        Assert.assertFalse(SchemaHelper.REGULAR_NAME_PATTERN.matcher("-a").matches());


        Assert.assertTrue(SchemaHelper.REGULAR_NAME_PATTERN.matcher("ac_aw").matches());
    }

    /**
     * Uses one key list as both primary-key and shard columns and passes null for params,
     * description, shard function, partition columns and indexes, so the constructor's defaults
     * apply; all numeric arguments are zero.
     */
    private static TableSchema orders(String tableGroupName) {
        List<IndexColumn> key = ImmutableList.of(new IndexColumn("id", ColumnSchema.Sort.ASC));
        return new TableSchema("store", "orders", tableGroupName,
                ImmutableList.of(new Column("id", ColumnSchema.Type.INT64, null), new Column("name", ColumnSchema.Type.STRING, null)),
                null, null, 0, 0, 0, 0, null, key, null, key, null);
    }

    @Test
    public void tableSchemaFlagsColumnsAndHashesLikeEquals() {
        TableSchema schema = orders("tg");
        // the map holds the same flagged columns as the list
        Assert.assertTrue(schema.getSchemaMap().get("id").isPk());
        Assert.assertTrue(schema.getSchemaMap().get("id").isShard());
        Assert.assertFalse(schema.getSchemaMap().get("name").isPk());

        // equal schemas hash alike; another table id or table group makes another schema
        Assert.assertEquals(schema, orders("tg"));
        Assert.assertEquals(schema.hashCode(), orders("tg").hashCode());
        // setTableId changes the new schema and returns it; the table id alone breaks equality,
        // since every other field matches.
        Assert.assertNotEquals(schema, orders("tg").setTableId(7));
        Assert.assertNotEquals(schema, orders("tg2"));
    }
}
