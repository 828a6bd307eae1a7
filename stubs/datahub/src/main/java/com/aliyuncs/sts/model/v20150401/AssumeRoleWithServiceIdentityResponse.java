/*
 * Stand-in for the Aliyun STS SDK's com.aliyuncs.sts.model.v20150401.AssumeRoleWithServiceIdentityResponse,
 * used only as a type argument.
 */
package com.aliyuncs.sts.model.v20150401;

/**
 * The answer to an assume-role request (type only).
 */
public class AssumeRoleWithServiceIdentityResponse {
}
