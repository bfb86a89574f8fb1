/*
 * Collects the fields of one outgoing message: body, subject and plain text, each given directly
 * or by name, addressing (recipients, sender, from, reply-to, cc, bcc, bounce address), hints such
 * as locale, timezone, context and medium, and two tri-state flags. Values enter either through
 * plain setters or through the chained with* methods, which assign the same fields. Getters are
 * marked @RequestParameter, all but category and from with optional = true, while isExpand carries
 * no mark. No method checks or combines the values; getOptIn and isOptIn, like getExpand and
 * isExpand, read one field each with different null handling.
 */
package com.wellarel.api.messaging;

import com.wellarel.api.webapi.RequestObject;

public class MessagingRequest implements RequestObject
{
    /**
     * Fixed strings for the send field; send is plain text, so nothing here holds it to these two
     * values.
     */
    public static final String SEND_INDIVIDUAL = "individual";
    public static final String SEND_COMBINED = "combined";

    /**
     * body, subject and plaintext each have a paired name field; the two members of a pair are set
     * independently, and nothing here requires either one.
     */
    private String bodyName;
    private String plaintextName;
    private String subjectName;
    private String locale;
    private String timezone;
    private String context;
    /**
     * recipients, ccUsers and bccUsers are each a single String, not a list, so how several
     * addresses are separated is left to whoever fills them.
     */
    private String recipients;
    private String sender;
    private String medium;
    private String send;
    private String body;
    private String subject;
    private String plaintext;
    private String ccUsers;
    private String bccUsers;
    private String from;
    private String fromText;
    private String replyTo;
    // for sending bounce messages
    private String bouncesTo;
    private String category;

    /**
     * Boxed so that null, meaning not set, stays apart from false; isOptIn and isExpand each
     * supply their own default for null.
     */
    private Boolean optIn;
    private Boolean expand;

    @RequestParameter(optional = true)
    public String getBodyName()
    {
        return bodyName;
    }

    public void setBodyName(String bodyName)
    {
        this.bodyName = bodyName;
    }

    @RequestParameter(optional = true)
    public String getContext()
    {
        return context;
    }

    public void setContext(String context)
    {
        this.context = context;
    }

    @RequestParameter(optional = true)
    public String getLocale()
    {
        return locale;
    }

    public void setLocale(String locale)
    {
        this.locale = locale;
    }

    @RequestParameter(optional = true)
    public String getPlaintextName()
    {
        return plaintextName;
    }

    public void setPlaintextName(String plaintextName)
    {
        this.plaintextName = plaintextName;
    }

    @RequestParameter(optional = true)
    public String getRecipients()
    {
        return recipients;
    }

    public void setRecipients(String recipients)
    {
        this.recipients = recipients;
    }

    @RequestParameter(optional = true)
    public String getSender()
    {
        return sender;
    }

    public void setSender(String sender)
    {
        this.sender = sender;
    }

    @RequestParameter(optional = true)
    public String getSubjectName()
    {
        return subjectName;
    }

    public void setSubjectName(String subjectName)
    {
        this.subjectName = subjectName;
    }

    @RequestParameter(optional = true)
    public String getTimezone()
    {
        return timezone;
    }

    public void setTimezone(String timezone)
    {
        this.timezone = timezone;
    }

    @RequestParameter(optional = true)
    public String getMedium()
    {
        return medium;
    }

    public void setMedium(String medium)
    {
        this.medium = medium;
    }

    @RequestParameter(optional = true)
    public String getSend()
    {
        return send;
    }

    public void setSend(String send)
    {
        this.send = send;
    }

    @RequestParameter(optional = true)
    public String getBccUsers()
    {
        return bccUsers;
    }

    public void setBccUsers(String bccUsers)
    {
        this.bccUsers = bccUsers;
    }

    @RequestParameter(optional = true)
    public String getBody()
    {
        return body;
    }

    public void setBody(String body)
    {
        this.body = body;
    }

    @RequestParameter(optional = true)
    public String getBouncesTo()
    {
        return bouncesTo;
    }

    public void setBouncesTo(String bouncesTo)
    {
        this.bouncesTo = bouncesTo;
    }

    /**
     * One of the two getters without optional = true; getFrom is the other.
     */
    @RequestParameter
    public String getCategory()
    {
        return category;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    @RequestParameter(optional = true)
    public String getCcUsers()
    {
        return ccUsers;
    }

    public void setCcUsers(String ccUsers)
    {
        this.ccUsers = ccUsers;
    }

    @RequestParameter
    public String getFrom()
    {
        return from;
    }

    public void setFrom(String from)
    {
        this.from = from;
    }

    @RequestParameter(optional = true)
    public String getFromText()
    {
        return fromText;
    }

    public void setFromText(String fromText)
    {
        this.fromText = fromText;
    }

    /**
     * Returns the raw value, which is null when never set.
     */
    @RequestParameter(optional = true)
    public Boolean getOptIn()
    {
        return optIn;
    }

    public void setOptIn(Boolean optIn)
    {
        this.optIn = optIn;
    }

    @RequestParameter(optional = true)
    public boolean isOptIn()
    {
        // The null test comes first because unboxing a null Boolean throws NullPointerException;
        // unset reads as false, Boolean.TRUE as true.
        return optIn != null && optIn;
    }

    @RequestParameter(optional = true)
    public String getPlaintext()
    {
        return plaintext;
    }

    public void setPlaintext(String plaintext)
    {
        this.plaintext = plaintext;
    }

    @RequestParameter(optional = true)
    public String getReplyTo()
    {
        return replyTo;
    }

    public void setReplyTo(String replyTo)
    {
        this.replyTo = replyTo;
    }

    @RequestParameter(optional = true)
    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    @RequestParameter(optional = true)
    public Boolean getExpand()
    {
        return expand;
    }

    public void setExpand(Boolean expand)
    {
        this.expand = expand;
    }

    /**
     * Unlike isOptIn, an unset value here reads as true; the explicit null check again keeps
     * unboxing from throwing.
     */
    public boolean isExpand()
    {
        return expand == null ? true : expand;
    }

    // builder style setters

    public MessagingRequest withBccUsers(String bccUsers)
    {
        // Each with* method writes the same field as its matching setter and returns this, so
        // calls chain; for example new MessagingRequest().withFrom(f).withCategory(c) fills both
        // non-optional parameters.
        this.bccUsers = bccUsers;
        return this;
    }

    public MessagingRequest withBodyName(String bodyName)
    {
        this.bodyName = bodyName;
        return this;
    }

    public MessagingRequest withPlaintextName(String plaintextName)
    {
        this.plaintextName = plaintextName;
        return this;
    }

    public MessagingRequest withSubjectName(String subjectName)
    {
        this.subjectName = subjectName;
        return this;
    }

    public MessagingRequest withLocale(String locale)
    {
        this.locale = locale;
        return this;
    }

    public MessagingRequest withTimezone(String timezone)
    {
        this.timezone = timezone;
        return this;
    }

    public MessagingRequest withContext(String context)
    {
        this.context = context;
        return this;
    }

    public MessagingRequest withRecipients(String recipients)
    {
        this.recipients = recipients;
        return this;
    }

    public MessagingRequest withSender(String sender)
    {
        this.sender = sender;
        return this;
    }

    public MessagingRequest withMedium(String medium)
    {
        this.medium = medium;
        return this;
    }

    public MessagingRequest withSend(String send)
    {
        this.send = send;
        return this;
    }

    public MessagingRequest withBody(String body)
    {
        this.body = body;
        return this;
    }

    public MessagingRequest withSubject(String subject)
    {
        this.subject = subject;
        return this;
    }

    public MessagingRequest withPlaintext(String plaintext)
    {
        this.plaintext = plaintext;
        return this;
    }

    public MessagingRequest withCcUsers(String ccUsers)
    {
        this.ccUsers = ccUsers;
        return this;
    }

    public MessagingRequest withFrom(String from)
    {
        this.from = from;
        return this;
    }

    public MessagingRequest withFromText(String fromText)
    {
        this.fromText = fromText;
        return this;
    }

    public MessagingRequest withReplyTo(String replyTo)
    {
        this.replyTo = replyTo;
        return this;
    }

    public MessagingRequest withBouncesTo(String bouncesTo)
    {
        this.bouncesTo = bouncesTo;
        return this;
    }

    public MessagingRequest withCategory(String category)
    {
        this.category = category;
        return this;
    }

    public MessagingRequest withOptIn(Boolean optIn)
    {
        // Passing null returns optIn to unset, which isOptIn reads as false.
        this.optIn = optIn;
        return this;
    }

    public MessagingRequest withExpand(Boolean expand)
    {
        // Passing null returns expand to unset, which isExpand reads as true.
        this.expand = expand;
        return this;
    }
}
