package com.szy.weixinserver.openservice.facade;

import java.util.Map;

/**
 * Stand-in for the provider's share service API, with only the method that DubboClient.main calls.
 */
public interface IWeiXinShareFacade {
    Map<String, Object> getWeiXinShareConfig(String url, String appKey, boolean debug);
}
