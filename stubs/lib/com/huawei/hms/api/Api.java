// Stands in for Huawei HMS 2.x's Api (push service, not served): names an API a HuaweiApiClient
// is built with.
package com.huawei.hms.api;

public class Api {
}
