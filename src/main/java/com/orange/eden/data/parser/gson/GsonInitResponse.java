/*
 * Gson binding for the init reply: the internationalization and metadata JSON objects become Gson
 * model objects exposed through the init interfaces.
 */
package com.orange.eden.data.parser.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.EdenResponse;
import com.orange.eden.data.model.InitResponse;
import com.orange.eden.data.model.init.Internationalization;
import com.orange.eden.data.model.init.Metadata;
import com.orange.eden.data.parser.gson.init.GsonInternationalization;
import com.orange.eden.data.parser.gson.init.GsonMetadata;

public class GsonInitResponse extends EdenResponse implements InitResponse {

    /**
     * Both fields stay null when their keys are missing from the reply.
     */
    @Expose
    @SerializedName("internationalization")
    private GsonInternationalization internationalization;

    @Expose
    @SerializedName("metadata")
    private GsonMetadata metadata;

    public GsonInitResponse() {
        super();
        // The init name matches the first branch of GsonParser's dispatch.
        setMethod("init");
    }

    @Override
    public Internationalization getInternationalization() {
        return internationalization;
    }

    @Override
    public Metadata getMetaData() {
        return metadata;
    }
}
