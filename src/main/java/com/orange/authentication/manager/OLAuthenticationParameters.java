package com.orange.authentication.manager;

import android.content.Context;

import com.orange.authentication.tools.Parameters;

/**
 * Define application parameters to configure {@link OLAuthenticationManager}.
 *
 * All application dependant parameters must be set via this class.
 */
public abstract class OLAuthenticationParameters extends Parameters {

	/**
	 * Each parameters subclass chooses the Manager implementation that initialize installs.
	 */
	abstract Manager createManager(Context context);
}
