package com.orange.authentication.manager;

import java.io.Serializable;

/**
 * Store external authentication server data.
 *
 * {@code OLAuthenticationIdentity} objects are serialized directly to allow API client
 * to handle saved identities among a {@code Context}'s private storage.
 * <p>
 * <b>WARNING</b>
 * <p>
 * Each {@code OLAuthenticationIdentity} implementation must have a unique {@code serialVersionUID} (see {@link Serializable}
 * to create constant value). This {@code serialVersionUID} must be changed when {@code OLAuthenticationIdentity}
 * fields are updated.
 *
 */
public abstract class OLAuthenticationIdentity implements Serializable {
    
    /**
     * Refreshed on every isValid call and serialized with the object. The stored value is the
     * result of the last check before saving.
     */
    private boolean mIsValid;
    
    /**
     * Tell if the {@code OLAuthenticationIdentity} is still valid. 
     * <p>
     * Validity is checked again on each call via the {@link #setValid()} method.
     * <p>
     *
     * @return True <tt>is still valid</tt> else is not.
     */
    public boolean isValid() {
        // Validity is recomputed on every call, never cached.
        setValid();
        return mIsValid;
    }
    
    /**
     * Force validity check and update.
     */
    protected void setValid() {
        mIsValid = getValidity();
    }
    
    /**
     * Stored lists use equals for duplicate removal, in loadIdentities, saveIdentity and
     * forceDeleteIdentity. It must match hashCode.
     */
    @Override
    public abstract boolean equals(Object ident);
    
    /**
     * Default constructor is not intended to be used by
     * API client. Upper layers are responsible of building a valid
     * {@code OLAuthenticationIdentity}.
     */
    OLAuthenticationIdentity() { }

    /**
     * Tells whether this identity is initialized; only initialized identities are saved.
     *
     * @return True if identity is initialized.
     */
    abstract boolean isInitialized();
    
    /**
     * @return Inner identity content validity
     */
    protected abstract boolean getValidity();

    /**
     * @return hash code
     */
    @Override
    public abstract int hashCode();
}
