/*
 * Describes the resources for a table as an immutable value: server cores, server heap memory,
 * total server count, serverNiagaraCores and an optional quota group. Instances come only from the
 * nested Builder, whose build step checks the numeric fields before calling the private
 * constructor. As a result, every instance has positive cores, heap memory and server count and a
 * non-negative serverNiagaraCores. Equality and hashing use all five fields, so two specs with the
 * same settings act as the same map key.
 */
package com.alibaba.blink.store.client;

import com.alibaba.blink.store.core.InterfaceAudience;

import shaded.store.client.com.google.common.base.Preconditions;

/**
 * Used for adjust the resource of table.
 */
@InterfaceAudience.Public
public class ResourceSpec {

    private int serverCores;
    private int serverHeapMemory;
    private int totalServerCnt;
    private int serverNiagaraCores;
    private String quotaGroup;

    /**
     * Private so that instances can only be made through Builder.build, after its checks.
     */
    private ResourceSpec(int serverCores, int serverHeapMemory, int totalServerCnt, int serverNiagaraCores, String quotaGroup) {
        this.serverCores = serverCores;
        this.serverHeapMemory = serverHeapMemory;
        this.totalServerCnt = totalServerCnt;
        this.serverNiagaraCores = serverNiagaraCores;
        this.quotaGroup = quotaGroup;
    }

    public int getServerCores() {
        return serverCores;
    }

    public int getServerHeapMemory() {
        return serverHeapMemory;
    }

    public int getTotalServerCnt() {
        return totalServerCnt;
    }

    public int getServerNiagaraCores() {
        return serverNiagaraCores;
    }

    public String getQuotaGroup() {
        return quotaGroup;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ResourceSpec that = (ResourceSpec) o;

        if (serverCores != that.serverCores) {
            return false;
        }
        if (serverHeapMemory != that.serverHeapMemory) {
            return false;
        }
        if (totalServerCnt != that.totalServerCnt) {
            return false;
        }
        if (serverNiagaraCores != that.serverNiagaraCores) {
            return false;
        }
        // Null-safe: two specs whose quota groups are both null are equal, while a null group and
        // a non-null group are not.
        return quotaGroup != null ? quotaGroup.equals(that.quotaGroup) : that.quotaGroup == null;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals compares, using a factor of 31; a null quota group
        // adds 0. Example: cores 2, heap 4, count 1, Niagara 0 and a null group give
        // ((2*31+4)*31+1)*31 = 63457, then 63457*31 = 1967167.
        int result = serverCores;
        result = 31 * result + serverHeapMemory;
        result = 31 * result + totalServerCnt;
        result = 31 * result + serverNiagaraCores;
        result = 31 * result + (quotaGroup != null ? quotaGroup.hashCode() : 0);
        return result;
    }

    public static class Builder {
        private int serverCores;
        private int serverHeapMemory;
        /**
         * Defaults to one server, so build passes its count check even without a call to
         * withTotalServerCnt.
         */
        private int totalServerCnt = 1;
        private int serverNiagaraCores = 0;
        private String quotaGroup;

        public Builder() {
        }

        public Builder withServerCores(int serverCores) {
            this.serverCores = serverCores;
            return this;
        }

        public Builder withServerHeapMemory(int serverHeapMemory) {
            this.serverHeapMemory = serverHeapMemory;
            return this;
        }

        public Builder withTotalServerCnt(int serverCnt) {
            this.totalServerCnt = serverCnt;
            return this;
        }

        public Builder withServerNiagaraCores(int serverNiagaraCores) {
            this.serverNiagaraCores = serverNiagaraCores;
            return this;
        }

        public Builder withQuotaGroup(String quotaGroup) {
            this.quotaGroup = quotaGroup;
            return this;
        }

        /**
         * Cores and heap memory have no default and start at 0, so both must be set, or
         * checkArgument throws IllegalArgumentException with the given message.
         */
        public ResourceSpec build() {
            Preconditions.checkArgument(serverCores > 0, "serverCores should be greater than 0");
            Preconditions.checkArgument(serverHeapMemory > 0, "serverHeapMemory should be greater than 0");
            Preconditions.checkArgument(totalServerCnt > 0, "totalServerCnt should be greater than 0");
            Preconditions.checkArgument(serverNiagaraCores >= 0, "serverNiagaraCores should be greater or equal to 0");

            return new ResourceSpec(serverCores, serverHeapMemory, totalServerCnt, serverNiagaraCores, quotaGroup);
        }
    }
}
