/*
 * Interface fields are implicitly static final, so each URL is built once from
 * ServerConfig.getBaseUrl() when the interface is first used; a base URL changed later is not
 * picked up.
 */
package com.norlaria.snapnmove.interfaces;

import com.norlaria.snapnmove.common.ServerConfig;

// ************************** Server Urls / Api Endpoints ***************************************

public interface ApiEndpoints {

    public String registerDeviceUrl = ServerConfig.getBaseUrl() + "api/mediaRequest/register-device";
    public String mediaIndexUrl = ServerConfig.getBaseUrl() + "api/mediaRequest/index";
    public String inventoryUrl = ServerConfig.getBaseUrl() + "api/inventory/inventory/4";
    public String feedbackUrl = ServerConfig.getBaseUrl() + "api/mediaRequest/feed-back";
    public String truckItemUrl = ServerConfig.getBaseUrl() + "api/truck/item";
    /**
     * Ends in a slash, so a path segment can be appended directly.
     */
    public String convertOrderUrl = ServerConfig.getBaseUrl() + "api/order/convert/";

}
