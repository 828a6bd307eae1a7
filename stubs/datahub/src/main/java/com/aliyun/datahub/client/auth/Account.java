/*
 * Stand-in for the DataHub SDK's com.aliyun.datahub.client.auth.Account: the credentials of a client.
 */
package com.aliyun.datahub.client.auth;

/**
 * Credentials of a client.
 */
public interface Account {
}
