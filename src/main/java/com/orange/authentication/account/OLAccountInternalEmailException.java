/*
 * Thrown when the sign-up reply reports ERR_INVALID_INTERNALEMAIL, with no message.
 */
package com.orange.authentication.account;

public class OLAccountInternalEmailException extends OLAccountException {
}
