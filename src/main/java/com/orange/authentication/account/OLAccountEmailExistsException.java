/*
 * Thrown when the sign-up reply reports ERR_EMAIL_EXISTS, with no message.
 */
package com.orange.authentication.account;

public class OLAccountEmailExistsException extends OLAccountException {
}
