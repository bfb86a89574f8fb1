/*
 * Holds card details and converts them to and from an encrypted text form. encrypt flattens the
 * fields into a numbered "n:value;" string and encrypts it with a jasypt BasicTextEncryptor keyed
 * by a password. decrypt reverses that, and the string constructor parses the plaintext back into
 * fields. The fields also carry Simple XML attribute annotations.
 */
package com.wellarel.api.store.xml;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jasypt.util.text.BasicTextEncryptor;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public class PaymentInfo
{
    @Attribute
    String nameOnCard;
    
    @Attribute
    String creditCardNumber;
    
    @Attribute
    Date expirationDate;
    
    @Attribute
    String cvv;
    
    @Attribute
    String creditCardType;
    
    public static final String KEY_ALGORITHM = "DESede";   
    
    /**
     * Fields whose numbered entry is missing from serializedString stay null.
     */
    public PaymentInfo( String serializedString )
    {
        fromSerialization( serializedString );
    }
    
    public PaymentInfo( String nameOnCard, String creditCardNumber, String creditCardType, Date expirationDate, String cvv)
    {
        this.nameOnCard = nameOnCard;
        this.creditCardNumber = creditCardNumber;
        this.creditCardType = creditCardType;
        this.expirationDate = expirationDate;
        this.cvv = cvv;
    }
    public String getNameOnCard() 
    {
        return nameOnCard;
    }
    public void setNameOnCard( String nameOnCard ) 
    {
        this.nameOnCard = nameOnCard;
    }
    public String getCreditCardNumber() 
    {
        return creditCardNumber;
    }
    public void setCreditCardNumber( String creditCardNumber )
    {
        this.creditCardNumber = creditCardNumber;
    }
    public Date getExpirationDate() 
    {
        return expirationDate;
    }
    public void setExpirationDate( Date expirationDate )
    {
        this.expirationDate = expirationDate;
    }
    public String getCvv() 
    {
        return cvv;
    }
    public void setCvv( String cvv ) 
    {
        this.cvv = cvv;
    }
    public String getCreditCardType() 
    {
        return creditCardType;
    }
    public void setCreditCardType( String creditCardType ) 
    {
        this.creditCardType = creditCardType;
    }

    /**
     * A new BasicTextEncryptor is built per call and keyed with encryptionKey; it salts its
     * output, so encrypting the same data twice gives different strings that both decrypt to the
     * same text.
     */
    public String encrypt( String encryptionKey  )
    {
        BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
        textEncryptor.setPassword( encryptionKey );
        String encryptedString = textEncryptor.encrypt(this.toSerialization() );
        
        return encryptedString;   
    }
    
    /**
     * With a key other than the one used to encrypt, jasypt throws during decrypt before any
     * PaymentInfo is built.
     */
    public static PaymentInfo decrypt( String encryptedValue, String encryptionKey )    
    {
        BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
        textEncryptor.setPassword( encryptionKey );
        String serializedString = textEncryptor.decrypt( encryptedValue );
        
        return  new PaymentInfo( serializedString );
        
    }
    
    /**
     * Produces "1:name;2:number;3:MM/yyyy;4:cvv;5:type;"; a null string field is written as the
     * text "null" and is read back as that text.
     */
    private String toSerialization()
    {
        String serialized = "";
        
        serialized += String.format( "1:%s;", nameOnCard );
        serialized += String.format( "2:%s;", creditCardNumber );        
        serialized += String.format( "3:%s;", new SimpleDateFormat("MM/yyyy").format(expirationDate) );
        serialized += String.format( "4:%s;", cvv );
        serialized += String.format( "5:%s;", creditCardType );
        
        return serialized;
    }
    
    private void fromSerialization( String serializedString )
    {
        // For "1:A B;3:05/2027" the parts are "1:A B" and "3:05/2027", giving nameOnCard "A B" and
        // an expiration date in May 2027. An entry with a non-numeric key, no value or an
        // unparseable date is dropped by the catch, and unknown numbers fall through the switch.
        String[] propertiesArray = serializedString.split( ";" );
        int i = 0;
        
        for( i = 0; i <= propertiesArray.length-1; ++i )
        {
            String[] value = propertiesArray[i].split( ":" );
            
            try
            {
                int fieldType = Integer.parseInt( value[0].toUpperCase() );
                switch( fieldType )
                {
                    case 1:
                        nameOnCard = value[1];
                        break;
                    case 2:
                        creditCardNumber = value[1];
                        break;
                    case 3:
                        expirationDate = new SimpleDateFormat("MM/yyyy").parse(value[1]);
                        break;
                    case 4:
                        cvv = value[1];
                        break;
                    case 5:
                        creditCardType = value[1];
                        break;
                }
            }
            //the property isn't encoded
            catch( Exception e )
            {
                
            }
            
        }
    }
}
