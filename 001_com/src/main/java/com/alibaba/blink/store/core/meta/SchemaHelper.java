/*
 * Converts table and column metadata between the master's protobuf form and the client-side
 * TableSchema and ColumnSchema objects, and holds the name and duplicate checks that the
 * TableSchema constructor runs. toTableSchema builds each column with asColumn, resolves
 * primary-key columns through getIndexColumn and an id-to-name map, and hands the result to the
 * TableSchema constructor for validation. The reverse path, toTableMeta through toColumnMeta and
 * toNiagaraType, writes back only ids, names, types, ttl and the enabled flag. All methods are
 * static and keep no state.
 */
package com.alibaba.blink.store.core.meta;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.protobuf.generated.HoloStoreMaster;
import com.alibaba.niagara.common.NiagaraDataType;
import com.alibaba.niagara.common.Schema;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import shaded.store.client.com.google.common.collect.ImmutableMap;
import shaded.store.client.com.google.common.collect.Sets;

@InterfaceAudience.Internal
public class SchemaHelper {
    /**
     * The first character must be a letter or underscore and the rest word characters, so "a3" and
     * "_a" match while "3a" and "ac-aw" do not.
     */
    public static final Pattern REGULAR_NAME_PATTERN = Pattern.compile("[a-zA-Z_]+[\\w_]*");
    public static final String DRUID_SPECIAL_COLUMN_NAME = "__time";

    /**
     * matches() must cover the whole name; a null name is not handled here, so TableSchema checks
     * for null before calling.
     */
    public static boolean isValidName(String name) {
        return REGULAR_NAME_PATTERN.matcher(name).matches() || DRUID_SPECIAL_COLUMN_NAME.equals(name);
    }


    /**
     * Returns the first name seen a second time, or null when the names are distinct or the input
     * is empty; comparison is case sensitive, so "a" and "A" differ.
     */
    public static String findDuplicateColumn(Iterable<ColumnSchema> columns) {

        Set<String> columnNames = Sets.newHashSet();
        for (ColumnSchema column : columns) {
            String columnName = column.getName();
            if (!columnNames.contains(columnName)) {
                columnNames.add(columnName);
            } else {
                return columnName;
            }
        }

        return null;
    }

    /**
     * Columns are sorted by id, and primary-key columns come from every index whose options carry
     * the primary-key bit, in index order. Partition columns and indexes stay empty, params,
     * description and create time get fixed defaults, and an empty shard function becomes null.
     */
    public static TableSchema toTableSchema(HoloStoreMaster.Table table, String storeName, String tgName, long latestTgVersion) {
        List<ColumnSchema> columns = table.getTableMeta().getColumnsList().stream().map(SchemaHelper::asColumn)
                                                .sorted(Comparator.comparing(ColumnSchema::getColumnId)).collect(Collectors.toList());

        // Collectors.toMap throws IllegalStateException if two columns share an id, and an id
        // missing from the map resolves to a null name.
        Map<Integer, String> id2Name = table.getTableMeta().getColumnsList().stream()
                                                  .collect(Collectors.toMap(Schema.ColumnMetadata::getId, Schema.ColumnMetadata::getName));

        List<IndexColumn> pkColumns = new ArrayList<>();
        for (Schema.IndexMetadata indexMetadata : table.getTableMeta().getIndexesList()) {
            // option bit 0x04 marks the primary key index
            if ((indexMetadata.getOptions() & 0x04) > 0) {
                for (Schema.IndexColumnMetadata columnMetadata : indexMetadata.getColumnsList()) {
                    pkColumns.add(getIndexColumn(id2Name, columnMetadata));
                }
            }
        }
        List<IndexColumn> partitionColumns = new ArrayList<>();
        // Shard columns get only a name and a fixed sort; unlike primary-key columns they carry no
        // column id.
        List<IndexColumn> shardColumns = table.getTableMeta().getShardColumnIdsList().stream().map(colId -> new IndexColumn(id2Name.get(colId), ColumnSchema.Sort.DESC))
                                                    .collect(Collectors.toList());

        List<Index> indexes = new ArrayList<>();

        return new TableSchema(storeName, table.getTableMeta().getName(), tgName, columns, ImmutableMap.<String, String>builder().build(), "", table.getTableMeta().getTtl(),
                0L, latestTgVersion, table.getTableMeta().getVersion(), table.getShardFun().equals("") ? null : table.getShardFun(), pkColumns, partitionColumns, shardColumns,
                indexes).setTableId(table.getTableMeta().getId());
    }

    public static Schema.TableMetadata toTableMeta(TableSchema tableSchema) {
        List<Schema.ColumnMetadata> columns = tableSchema.getColumns().stream().map(SchemaHelper::toColumnMeta).collect(Collectors.toList());

        return Schema.TableMetadata.newBuilder().setId(tableSchema.getTableId()).setEnabled(true).setName(tableSchema.getTableName())
                                                                 .setTtl(tableSchema.getTtl()).addAllColumns(columns).build();
    }

    public static Schema.ColumnMetadata toColumnMeta(ColumnSchema columnSchema) {
        return Schema.ColumnMetadata.newBuilder().setId(columnSchema.getColumnId()).setName(columnSchema.getName())
                                                                    .setType(toNiagaraType(columnSchema)).build();
    }

    /**
     * For an array column the scalar type becomes the single child of a LIST type, which
     * getStructType reads back as ARRAY.
     */
    public static NiagaraDataType.Type toNiagaraType(ColumnSchema columnSchema) {
        NiagaraDataType.Type type = NiagaraDataType.Type.newBuilder().setId(ColumnSchema.Type.to(columnSchema.getType())).build();

        // array columns are wrapped in a LIST type with the element type as child
        if (columnSchema.getStructType() == ColumnSchema.StructType.ARRAY) {
            return NiagaraDataType.Type.newBuilder().setId(NiagaraDataType.Type.Id.LIST).addChildren(type).build();
        }

        return type;
    }

    /**
     * Example: options 0x03 gives 0x03 & 0x01 = 1, so DESC; options 0x02 gives 0, so ASC.
     */
    public static IndexColumn getIndexColumn(Map<Integer, String> id2Name, Schema.IndexColumnMetadata columnMetadata) {
        // option bit 0x01 marks a descending column
        ColumnSchema.Sort sort = (columnMetadata.getOptions() & 0x01) > 0 ? ColumnSchema.Sort.DESC : ColumnSchema.Sort.ASC;
        IndexColumn indexColumn = new IndexColumn(id2Name.get(columnMetadata.getColumnId()), sort);
        indexColumn.setColumnId(columnMetadata.getColumnId());
        return indexColumn;
    }

    public static ColumnSchema.StructType getStructType(NiagaraDataType.Type type) {
        if (type.getId() == NiagaraDataType.Type.Id.LIST) {
            return ColumnSchema.StructType.ARRAY;
        }
        return ColumnSchema.StructType.NORMAL;
    }

    /**
     * Decimal parameters win when a type has both kinds, and a type with neither gets a null
     * parameter; the description is always empty.
     */
    public static ColumnSchema asColumn(Schema.ColumnMetadata columnMetadata) {
        TypeParameter typeParameter = null;
        if (columnMetadata.getType().hasDecimalTypeParameters()) {
            NiagaraDataType.DecimalTypeParameters param = columnMetadata.getType().getDecimalTypeParameters();
            typeParameter = new TypeParameter.DecimalTypeParameters(param.getPrecision(), param.getScale());
        } else if (columnMetadata.getType().hasTimeTypeParameters()) {
            NiagaraDataType.TimeTypeParameters param = columnMetadata.getType().getTimeTypeParameters();
            typeParameter = new TypeParameter.TimeTypeParameters(param.getTimezone());
        }

        return new Column(columnMetadata.getName(), ColumnSchema.Type.from(columnMetadata.getType()), columnMetadata.getType().getNullable(), "",
                getStructType(columnMetadata.getType()), typeParameter).setColumnId(columnMetadata.getId());
    }
}
