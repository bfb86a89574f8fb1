package com.wellarel.api.webapi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marker of every request sent through an {@link AbstractAPIConnector}. The getters annotated
 * with {@link RequestParameter} (and getAction()) become the HTTP parameters of the request.
 */
public interface RequestObject 
{

    /**
     * Marks a getter whose value is sent as a request parameter.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface RequestParameter 
    {
        /**
         * A null value of an optional parameter is left out of the request.
         */
        boolean optional() default false;

        /**
         * Parameter name; empty means the bean property name of the getter.
         */
        String name() default "";
    }
}
