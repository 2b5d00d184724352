/*
 * Thrown when the sign-up reply reports ERR_INVALID_PASSWORD, with no message.
 */
package com.orange.authentication.account;

public class OLAccountInvalidPasswordException extends OLAccountException {
}
