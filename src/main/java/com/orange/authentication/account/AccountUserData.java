/*
 * Serializable holder for one sign-up's details, set once by the constructor and read by the
 * manager to build the form and the signature. The email getter trims surrounding whitespace, and
 * the other getters return values as given.
 */
package com.orange.authentication.account;

import java.io.Serializable;

class AccountUserData implements Serializable {

	private String mEmail;
	private String mFirstName;
	private String mLastName;
	private int mCivility;
	private String mPassword;
	private String mMsisdn;

	AccountUserData(String email, String firstName, String lastName, int civility, String password, String msisdn) {
		this.mEmail = email;
		this.mFirstName = firstName;
		this.mLastName = lastName;
		this.mCivility = civility;
		this.mPassword = password;
		this.mMsisdn = msisdn;
	}

	String getEmail() {
		return mEmail.trim();
	}

	String getFirstName() {
		return mFirstName;
	}

	String getLastName() {
		return mLastName;
	}

	int getCivility() {
		return mCivility;
	}

	String getPassword() {
		return mPassword;
	}

	String getMsisdn() {
		return mMsisdn;
	}
}
