package com.wellarel.api.webapi;

/**
 * Thrown when the URL of a request cannot be built.
 */
public class APIException extends Exception 
{
    /**
     * Thrown by composeBaseURL. The connector wraps it in an IOException before its send methods
     * throw.
     */
    public APIException(String message) 
    {
        super(message);
    }
}
