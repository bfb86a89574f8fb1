package com.wellarel.commons.trade;

/**
 * The trade server does not know the account (its e-mail address is not validated).
 */
public class InvalidAccountException extends FastTradeException {

	public InvalidAccountException(String email) {
		// The e-mail address itself becomes the message shown to the user.
		super(email);
	}
}
