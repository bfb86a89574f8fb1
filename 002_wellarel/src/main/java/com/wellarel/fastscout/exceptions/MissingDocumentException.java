package com.wellarel.fastscout.exceptions;

public class MissingDocumentException extends Exception {

	/**
	 * Initializes a new instance of the {@code MissingDocumentException} class.
	 *
	 * @param message the message explaining the problem.
	 */
	public MissingDocumentException(String message) {
		super(message);
	}
	
	/**
	 * Leaves the message null, for callers that have nothing more to say than the type of the
	 * exception.
	 */
	public MissingDocumentException() {
	}
	
}
