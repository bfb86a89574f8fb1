package com.wellarel.commons.drm;

/**
 * Content whose use is governed by its rights: premium content carries the hash of its rights
 * and the ids of its author and origin.
 */
public interface DRMSubject {

    String getDRMHash();

    String getAuthorId();

    String getOriginId();
}
