package com.wellarel.api.service.fastshare.xml;

/**
 * Possible status data for {@link PostChangesResponse} instances.
 */
public enum MergeStatus {

	/** Don't know what happened. */
	UNKNOWN,

	/** Some error on the server. */
	ERROR,

	/** Currently merging another concurrent post changes request. */
	BUSY,

	/** Merge queued up. */
	PENDING,

	/** Currently merging. */
	MERGING,

	/** Merge complete. */
	READY;
}
