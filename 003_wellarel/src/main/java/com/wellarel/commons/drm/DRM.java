package com.wellarel.commons.drm;

/**
 * The rights wrapper of one piece of content.
 */
public class DRM {

    /**
     * Set once, so a DRM always wraps the same content.
     */
    private final DRMSubject subject;

    public DRM(DRMSubject subject) {
        this.subject = subject;
    }

    public DRMSubject getSubject() {
        return subject;
    }
}
