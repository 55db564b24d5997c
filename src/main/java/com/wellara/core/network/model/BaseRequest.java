/*
 * Gives every request model a shared slot for business parameters.
 */
package com.wellara.core.network.model;

import java.util.HashMap;

/**
 * Base of request models: subclasses' fields are the request's own parameters, and reqBody holds
 * the business parameters. reqBody is transient, so serializing the request leaves it out.
 */
public class BaseRequest {
    /**
     * Null until a caller assigns it; nothing here creates the map.
     */
    public transient HashMap<String, Object> reqBody;
}
