// Stands in for Huawei HMS 2.x's HuaweiPush (push service, not served): the push API a client is
// built with and its token requests.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.Api;

public class HuaweiPush {
    public static final Api PUSH_API = new Api();

    public static final HuaweiPushApi HuaweiPushApi = new HuaweiPushApi();
}
