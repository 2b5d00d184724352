/*
 * Start-up reply carrying translated keywords and app metadata such as pictures, colours and
 * logos.
 */
package com.orange.eden.data.model;

import com.orange.eden.data.model.init.Internationalization;
import com.orange.eden.data.model.init.Metadata;

public interface InitResponse extends Response {

    Internationalization getInternationalization();

    Metadata getMetaData();

}
