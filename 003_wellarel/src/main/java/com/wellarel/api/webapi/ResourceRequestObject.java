package com.wellarel.api.webapi;

/**
 * A request for a resource whose path comes from a template such as "/frame/$frameId/$resource";
 * each $name is replaced by the value of the request's getter of that property.
 */
public interface ResourceRequestObject extends RequestObject 
{
    /**
     * Each $name must match a public getter, or composing the URL fails.
     */
    String getResourceTemplate();
}
