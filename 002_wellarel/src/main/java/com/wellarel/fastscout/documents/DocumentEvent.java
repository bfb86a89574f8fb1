/*
 * Base for events that carry, in a public final field, the document they concern.
 */
package com.wellarel.fastscout.documents;

import com.wellarel.commons.event.IEvent;

public abstract class DocumentEvent implements IEvent {
    public final Document document;

    public DocumentEvent(Document document) {
        this.document = document;
    }
}
