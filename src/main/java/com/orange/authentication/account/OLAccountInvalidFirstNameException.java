/*
 * Thrown when the sign-up reply reports ERR_INVALID_FIRSTNAME, with no message.
 */
package com.orange.authentication.account;

public class OLAccountInvalidFirstNameException extends OLAccountException {
}
