/*
 * Carries one shopping-cart checkout as a Simple XML element, with optional new-user details, an
 * optional new account, an optional existing account id, free-form user properties and the card
 * data as one encrypted string. Each of the three field-setting constructors fills a different
 * group of fields and leaves the others null. setPaymentInfo turns raw card fields into a
 * PaymentInfo, encrypts it with a caller-supplied key and keeps only the ciphertext. addProperty
 * creates the property list on first use, so callers can build the list one entry at a time.
 */
package com.wellarel.api.store.xml;

import com.wellarel.api.webapi.RequestObject.RequestParameter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class CartSubmission
{

    /**
     * referenceId and encryptedPaymentInfo are the only attributes not marked optional, so Simple
     * requires both when reading or writing the element; all other fields may be absent and stay
     * null.
     */
    @Attribute
    String referenceId;
    
    @Attribute(required = false)
    String userId;
    
    @Attribute(required = false)
    String email;

    @Attribute(required = false)
    String firstName;
    
    @Attribute(required = false)
    String lastName;
    
    @Attribute(required = false)
    String password;

    @Attribute(required = false)
    String salesForceAccountId;
    
    /**
     * Inline means each property is written as a userProperty element directly under the root,
     * with no wrapping list element; when none are present the field stays null unless addProperty
     * is called.
     */
    @ElementList(inline = true, entry = "userProperty", required = false, type = UserProperty.class)
    Collection<UserProperty> userProperties;
    
    @Element(required = false)
    NewAccountInfo newAccountInfo;
    
    @Attribute
    String encryptedPaymentInfo;
    
    public CartSubmission()
    {
        
    }
    /* 
     * the below constructor is for creating a new user AND account
     */
    public CartSubmission( String referenceId, Collection<UserProperty> userProperties, NewAccountInfo newAccountInfo, String email, String firstName, String lastName, String password, String encryptedPaymentInfo)
    {
        super();
        // userId and salesForceAccountId are left null, so only email, names and password identify
        // the buyer.
        this.referenceId = referenceId;
        this.encryptedPaymentInfo = encryptedPaymentInfo;
        this.userProperties = userProperties;
        this.newAccountInfo = newAccountInfo;        
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.password = password;
    }    
    /*
     * the below constructor is for creating a new account for an existing user
     */
    public CartSubmission( String referenceId, Collection<UserProperty> userProperties, NewAccountInfo newAccountInfo, String userId, String encryptedPaymentInfo)
    {
        super();
        // email, names, password and salesForceAccountId are left null; the buyer is identified by
        // userId alone.
        this.referenceId = referenceId;
        this.encryptedPaymentInfo = encryptedPaymentInfo;
        this.userProperties = userProperties;
        this.newAccountInfo = newAccountInfo;        
        this.userId = userId;
    }    
    /*
     * the below constructor is for using an existing account
     */    
    public CartSubmission( String referenceId, Collection<UserProperty> userProperties, String salesForceAccountId, String encryptedPaymentInfo)
    {
        super();
        // newAccountInfo and all user fields stay null, so the account is named only by
        // salesForceAccountId.
        this.referenceId = referenceId;
        this.encryptedPaymentInfo = encryptedPaymentInfo;
        this.userProperties = userProperties;
        this.salesForceAccountId = salesForceAccountId;
    }        
    @RequestParameter
    public String getReferenceId()
    {
        return referenceId;
    }
    public void setReferenceId( String referenceId ) 
    {
        this.referenceId = referenceId;
    }
    @RequestParameter
    public Collection<UserProperty> getUserProperties()
    {
        return userProperties;
    }
    public void setUserProperties(Collection<UserProperty> userProperties )
    {
        this.userProperties = userProperties;
    }
    @RequestParameter
    public NewAccountInfo getNewAccountInfo()
    {
        return newAccountInfo;
    }
    public void setNewAccountInfo( NewAccountInfo newAccountInfo ) 
    {
        this.newAccountInfo = newAccountInfo;
    }
    public void setNewAccountInfo( String name, String organizationType, String gender ) 
    {
        // Replaces any existing newAccountInfo object outright rather than updating its fields.
        newAccountInfo = new NewAccountInfo( name, organizationType, gender );
    }
    @RequestParameter
    public String getUserId()
    {
        return userId;
    }
    public void setUserId( String userId )
    {
        this.userId = userId;
    }    
    @RequestParameter
    public String getEmail()
    {
        return email;
    }
    public void setEmail( String email ) 
    {
        this.email = email;
    }
    @RequestParameter
    public String getFirstName()
    {
        return firstName;
    }
    public void setFirstName( String firstName ) 
    {
        this.firstName = firstName;
    }
    @RequestParameter
    public String getLastName()
    {
        return lastName;
    }
    public void setLastName( String lastName ) 
    {
        this.lastName = lastName;
    }
    @RequestParameter
    public String getPassword()
    {
        return password;
    }
    public void setPassword( String password ) 
    {
        this.password = password;
    }
    /**
     * Sets the four new-user fields together; userId and salesForceAccountId are not touched.
     */
    public void setNewUserInfo( String email, String firstName, String lastName, String password ) 
    {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.password = password;
    }
    @RequestParameter
    public String getSalesForceAccountId()
    {
        return salesForceAccountId;
    }
    public void setSalesForceAccountId( String salesForceAccountId )
    {
        this.salesForceAccountId = salesForceAccountId;
    }
    @RequestParameter
    public String getEncryptedPaymentInfo()
    {
        return encryptedPaymentInfo;
    }
    public void setEncryptedPaymentInfo(String encryptedPaymentInfo)
    {
        this.encryptedPaymentInfo = encryptedPaymentInfo;
    }    
    /**
     * The raw card fields are not kept on this object, only the ciphertext; encryptionKey must
     * match the key later given to PaymentInfo.decrypt.
     */
    public void setPaymentInfo( String nameOnCard, String creditCardNumber, String creditCardType, String expirationMonth, String expirationYear, String cvv2, String encryptionKey) 
    {
        Date expirationDate = new Date();
            
        // trim() runs outside the try, so a null month or year throws here; for " 5 " and "2027"
        // the string becomes "5/2027".
        String dateString = String.format( "%s/%s", expirationMonth.trim(), expirationYear.trim() );
            
        try 
        { 
            // "5/2027" parses to midnight on the first day of May 2027 in the default time zone;
            // only month and year survive, since PaymentInfo writes the date back as MM/yyyy.
            expirationDate = new SimpleDateFormat("MM/yyyy").parse(dateString);
        } 
        catch (Exception expiration) 
        {
            // keep the current date
        }
                    
        PaymentInfo paymentInfo  = new PaymentInfo( nameOnCard, creditCardNumber, creditCardType, expirationDate, cvv2 );
        // Overwrites any earlier encryptedPaymentInfo, whether it came from a constructor, a
        // setter or a previous call.
        encryptedPaymentInfo = paymentInfo.encrypt( encryptionKey );        
    }
    

    public void addProperty( String propertyName, String propertyValue )
    {
        // The list is created only when needed; a repeated propertyName is appended as a new
        // entry, not merged with an earlier one.
        if( userProperties == null )
        {
            userProperties = new ArrayList<UserProperty>();
        }
        
        userProperties.add( new UserProperty( propertyName, propertyValue ) );
    }
    
    /**
     * Both attributes are optional, and the no-argument constructor lets Simple build instances by
     * reflection while reading XML.
     */
    public static class UserProperty 
    {
        @Attribute(required = false)
        String property;
    
        @Attribute(required = false)
        String value;
        
        UserProperty()
        {
            
        }
        
        UserProperty( String property, String value )
        {
            this.property = property;
            this.value = value;
        }
        public String getProperty()
        {
            return property;
        }
    
        public void setProperty(String property)
        {
            this.property = property;
        }
    
        public String getValue()
        {
            return value;
        }
    
        public void setValue(String value) 
        {
            this.value = value;
        }
    }    
}
