/*
 * Thrown when the sign-up reply reports ERR_INVALID_USER, with no message.
 */
package com.orange.authentication.account;

public class OLAccountInvalidUserException extends OLAccountException {

}
