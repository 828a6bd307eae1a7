/*
 * Builds a table with shard columns id and name, and three shards covering 0 to 65536. For fifty
 * rows it checks that ShardLocateTool picks the shard predicted from the two columns' hashes. Keys
 * given as cells and as strings must land on the same shard.
 */
package com.alibaba.blink.store.client.util;

import com.alibaba.blink.store.client.Cell;
import com.alibaba.blink.store.client.fun.HashShardFunction;
import com.alibaba.blink.store.core.meta.ColumnSchema;
import com.alibaba.blink.store.core.meta.SchemaHelper;
import com.alibaba.blink.store.core.meta.ShardLocation;
import com.alibaba.blink.store.core.meta.TableSchema;
import com.alibaba.blink.store.protobuf.generated.FlowCommon;
import com.alibaba.blink.store.protobuf.generated.HoloStoreMaster;
import com.alibaba.niagara.common.NiagaraDataType;
import com.alibaba.niagara.common.Schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * A row goes to the shard whose start is the greatest at or below the XOR of its shard columns'
 * hashes, taken unsigned modulo 65536.
 */
public class ShardLocateToolTest {

    /**
     * Metadata for one column with the given id, name and type.
     */
    private static Schema.ColumnMetadata column(int id, String name, NiagaraDataType.Type.Id type) {
        return Schema.ColumnMetadata.newBuilder().setId(id).setName(name)
            .setType(NiagaraDataType.Type.newBuilder().setId(type)).build();
    }

    /**
     * A shard owning keys from start up to end, placed on one worker with an actor id equal to its
     * shard id.
     */
    private static ShardLocation shard(int id, int start, int end) {
        return new ShardLocation(HoloStoreMaster.Shard.newBuilder().setShardId(id).setTgId(1)
            .setStartKey(start).setEndKey(end)
            .setActorLocation(FlowCommon.ActorLocation.newBuilder()
                .setSlotLocation(FlowCommon.SlotLocation.newBuilder().setWorkerAddress("localhost:1"))
                .setActorId(FlowCommon.ActorId.newBuilder().setHigh(0).setLow(id)))
            .build());
    }

    @Test
    public void locatesByFoldedHash() {
        Schema.TableMetadata meta = Schema.TableMetadata.newBuilder().setId(7).setName("orders")
            .addColumns(column(1, "id", NiagaraDataType.Type.Id.INT32))
            .addColumns(column(2, "name", NiagaraDataType.Type.Id.STRING))
            .addIndexes(Schema.IndexMetadata.newBuilder().setOptions(0x04)
                .addColumns(Schema.IndexColumnMetadata.newBuilder().setColumnId(1)))
            .addShardColumnIds(1).addShardColumnIds(2).build();
        // The shard function name is empty; the tool is given HashShardFunction directly.
        TableSchema schema = SchemaHelper.toTableSchema(
            HoloStoreMaster.Table.newBuilder().setTableMeta(meta).setShardFun("").build(), "db", "tg", 0L);
        List<Integer> shardColumns = new ArrayList<>();
        for (ColumnSchema c : schema.getColumns()) {
            if (c.isShard()) {
                // Column ids start at 1, while the tool expects 0-based positions.
                shardColumns.add(c.getColumnId() - 1);
            }
        }
        assertEquals(Arrays.asList(0, 1), shardColumns);

        // The three ranges meet at 20000 and 40000 and together cover the whole 0 to 65536 space.
        List<ShardLocation> shards = Arrays.asList(shard(0, 0, 20000), shard(1, 20000, 40000), shard(2, 40000, 65536));
        ShardLocateTool tool = new ShardLocateTool(shardColumns, shards, schema, HashShardFunction.INSTANCE);
        for (int id = 0; id < 50; id++) {
            String name = "n" + id;
            // The expected value XORs both hashes and takes the unsigned remainder. For example,
            // an XOR of -1 is read as 4294967295, whose remainder is 65535, so that row goes to
            // shard 2.
            int value = Integer.remainderUnsigned(
                HashShardFunction.INSTANCE.apply(id) ^ HashShardFunction.INSTANCE.apply(name), 65536);
            int expected = value < 20000 ? 0 : value < 40000 ? 1 : 2;
            assertEquals(expected, tool.locateShard(Arrays.asList(Cell.ofInt32(id), Cell.ofString(name))).getShardId());
            // The same key given as decimal text and name must reach the same shard as the typed
            // cells.
            assertEquals(expected, tool.locateShard(new String[] {String.valueOf(id), name}).getShardId());
        }
    }
}
