/*
 * Event signalling that the given document changed; it adds nothing to its base.
 */
package com.wellarel.fastscout.documents;

public class EventDocumentChanged extends DocumentEvent {
    public EventDocumentChanged(Document document) {
        super(document);
    }
}
