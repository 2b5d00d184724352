/*
 * Thrown when the sign-up reply reports ERR_INVALID_LASTNAME, with no message.
 */
package com.orange.authentication.account;

public class OLAccountInvalidLastNameException extends OLAccountException {
}
