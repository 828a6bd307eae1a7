/*
 * Builds a DataHub client from an endpoint and an access id and key the first time it is asked,
 * then returns that same client on each later call.
 */
package com.alibaba.blink.shaded.streaming.connectors.datahub;

import com.alibaba.blink.table.connectors.conf.BlinkOptions;
import com.aliyun.datahub.client.DatahubClient;
import com.aliyun.datahub.client.DatahubClientBuilder;
import com.aliyun.datahub.client.DatahubConfig;
import com.aliyun.datahub.client.auth.AliyunAccount;

import org.apache.flink.table.util.TableProperties;

/**
 * Hands out one DataHub client of an endpoint, made on first use.
 */
public class DatahubClientProvider {

  private final String endpoint;
  private final String accessId;
  private final String accessKey;
  /**
   * Null until the first getClient call; getClient is synchronized, so callers racing on that
   * first call still share one client.
   */
  private DatahubClient client;

  /**
   * Takes the access id and key from the table properties.
   */
  public DatahubClientProvider(String endpoint, TableProperties properties) {
    // Both keys are read from the DataHub access id and access key options of the properties.
    this(endpoint, properties.getString(BlinkOptions.DataHub.ACCESS_ID),
        properties.getString(BlinkOptions.DataHub.ACCESS_KEY));
  }

  public DatahubClientProvider(String endpoint, String accessId, String accessKey) {
    this.endpoint = endpoint;
    this.accessId = accessId;
    this.accessKey = accessKey;
  }

  public synchronized DatahubClient getClient() {
    if (client == null) {
      client = DatahubClientBuilder.newBuilder()
          .setDatahubConfig(new DatahubConfig(endpoint, new AliyunAccount(accessId, accessKey)))
          .build();
    }
    return client;
  }
}
