/*
 * Sign-up flow steps; REQUESTING makes sendUserData refuse new submissions.
 */
package com.orange.authentication.account;

public enum OLAccountState {

	WAITING_FOR_USER_DATA, REQUESTING, WAITING_FOR_CAPTCHA, OK

}
