/*
 * Checked IOException subtype that carries only a message string.
 */
package com.orange.authentication.manager;

import java.io.IOException;

public class OLAuthenticationHttpException extends IOException {
    
    public OLAuthenticationHttpException(String msg) {
        super(msg);
    }

}
