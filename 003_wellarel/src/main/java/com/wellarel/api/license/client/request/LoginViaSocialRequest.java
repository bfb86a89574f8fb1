/*
 * Carries a login made through an outside identity provider: the provider and type, the user's id
 * at that provider, email, display, first and last names, and a map of extra data. There is only
 * the default constructor, so every field starts null until its setter runs. Each value is read
 * through a getter marked @RequestParameter, and getAction always answers the fixed
 * login-via-social action; the remaining behaviour comes from AbstractActivationRequest.
 */
package com.wellarel.api.license.client.request;

import com.wellarel.api.license.activation.request.AbstractActivationRequest;
import com.wellarel.api.webapi.RequestObject;

import java.util.Map;

public class LoginViaSocialRequest extends AbstractActivationRequest
{
    public static final String LOGIN_VIA_SOCIAL = "login-via-social";

    private String provider;
    private String type;
    private String providerUserId;
    private String email;
    private String displayName;
    private String firstName;
    private String lastName;
    /**
     * A raw Map, so its keys and values are not type-checked at compile time.
     */
    private Map data;

    @RequestParameter
    public String getProvider()
    {
        return provider;
    }

    public void setProvider(String provider)
    {
        this.provider = provider;
    }

    @RequestParameter
    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    @RequestParameter
    public String getProviderUserId()
    {
        return providerUserId;
    }

    public void setProviderUserId(String providerUserId)
    {
        this.providerUserId = providerUserId;
    }

    @RequestParameter
    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    @RequestParameter
    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    @RequestParameter
    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    @RequestParameter
    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    @RequestParameter
    public Map getData()
    {
        // Returns the stored map itself, so changes made through the result show in this request.
        return data;
    }

    public void setData(Map data)
    {
        this.data = data;
    }

    @Override
    @RequestParameter
    public String getAction()
    {
        return LOGIN_VIA_SOCIAL;
    }
}
