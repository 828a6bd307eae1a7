/*
 * Adds to a Shard the id of its table group and the servers hosting it, both read from the same
 * protobuf Shard as the inherited fields.
 */
package com.alibaba.blink.store.core.meta;

import com.alibaba.blink.store.core.ActorLocation;
import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.ServerName;
import com.alibaba.blink.store.protobuf.generated.HoloStoreMaster;

import java.util.List;

import shaded.store.client.com.google.common.collect.Lists;

@InterfaceAudience.Internal
public class ShardLocation extends Shard {
    /**
     * Gets exactly one entry in the constructor; getServers returns this list itself, so changes
     * by callers show here.
     */
    private List<ServerName> servers = Lists.newArrayList();
    private int tableGroupId;

    public ShardLocation(HoloStoreMaster.Shard input) {
        super(input);
        this.tableGroupId = input.getTgId();
        servers.add(ActorLocation.ParseFromProto(input.getActorLocation()));
    }

    public List<ServerName> getServers() {
        return this.servers;
    }

    public int getTableGroupId() {
        return this.tableGroupId;
    }
}
