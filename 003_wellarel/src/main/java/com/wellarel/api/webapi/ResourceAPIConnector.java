/*
 * Builds request URLs for resource requests by expanding a path template into the base URL. The
 * parent's trimmed base URL comes first. For a ResourceRequestObject, each $name in
 * getResourceTemplate() is then replaced by the value of the matching getter, read by reflection.
 * Any other request keeps the plain base URL.
 */
package com.wellarel.api.webapi;

import java.beans.Introspector;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Connector for resource requests: the path is the request's resource template with each $name
 * replaced by the value of the request's property of that name.
 */
public class ResourceAPIConnector extends APIConnector 
{
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$(\\w+)");

    public ResourceAPIConnector(ServerConnector server) 
    {
        super(server, "");
    }

    @Override
    protected StringBuilder composeBaseURL(RequestObject ro) throws APIException 
    {
        StringBuilder url = super.composeBaseURL(ro);
        if (ro instanceof ResourceRequestObject) 
        {
            // Example: template "/frame/$frameId" with getFrameId() returning 7 gives the path
            // "/frame/7"; a getter returning null gives "null".
            Matcher matcher = PLACEHOLDER.matcher(((ResourceRequestObject) ro).getResourceTemplate());
            StringBuffer path = new StringBuffer();
            while (matcher.find()) 
            {
                // quoteReplacement keeps a '$' or '\' inside a value from being read as a group
                // reference by appendReplacement.
                matcher.appendReplacement(path, Matcher.quoteReplacement(String.valueOf(getProperty(ro, matcher.group(1)))));
            }
            matcher.appendTail(path);
            url.setLength(url.length() - 1);
            url.append(path);
        }
        return url;
    }

    private static Object getProperty(RequestObject ro, String name) throws APIException 
    {
        // Only no-argument getters starting with "get" match, so "is" getters can't fill a
        // placeholder. The first match in getMethods() order is used.
        for (Method method : ro.getClass().getMethods()) 
        {
            if (method.getParameterTypes().length == 0 && method.getName().startsWith("get")
                    && Introspector.decapitalize(method.getName().substring(3)).equals(name)) 
            {
                try 
                {
                    return method.invoke(ro);
                } 
                catch (Exception e) 
                {
                    throw new APIException("Couldn't read " + name);
                }
            }
        }
        // A placeholder without a matching getter fails the whole URL; it is never left
        // unexpanded.
        throw new APIException("No property " + name);
    }
}
