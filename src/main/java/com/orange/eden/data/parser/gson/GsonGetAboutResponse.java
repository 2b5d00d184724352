package com.orange.eden.data.parser.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.orange.eden.EdenResponse;
import com.orange.eden.data.model.GetAboutResponse;
import com.orange.eden.data.model.getabout.Section;

import java.util.List;

public class GsonGetAboutResponse extends EdenResponse implements GetAboutResponse {

    @Expose
    @SerializedName("aboutContentList")
    private GsonAboutContentList aboutContentList;

    public GsonGetAboutResponse() {
        super();
        // Records the call name; it is the same string GsonParser matches to pick this class.
        setMethod("getaboutcontent");
    }

    @Override
    public String getCopyright() {
        // Throws NullPointerException when the reply lacked aboutContentList or its
        // aboutHeaderContent object.
        return aboutContentList.getHeader().getCopyright();
    }

    @Override
    public List<GsonAboutSection> getSections() {
        return aboutContentList.getSections();
    }

    private class GsonAboutContentList {

        @Expose
        @SerializedName("aboutHeaderContent")
        private GsonAboutHeaderContent header;

        @Expose
        @SerializedName("sections")
        private List<GsonAboutSection> sections;

        public GsonAboutHeaderContent getHeader() {
            return header;
        }

        public List<GsonAboutSection> getSections() {
            return sections;
        }
    }

    private class GsonAboutHeaderContent {

        @Expose
        @SerializedName("applicationCopyrightMention")
        private String copyright;

        public String getCopyright() {
            return copyright;
        }
    }

    /**
     * Implements the getabout Section, so getSections satisfies the interface's List<? extends
     * Section> return type.
     */
    private class GsonAboutSection implements Section {
        @Expose
        @SerializedName("sectionName")
        private String sectionName;

        @Expose
        @SerializedName("sectionBody")
        private String sectionBody;

        @Override
        public String getSectionName() {
            return sectionName;
        }

        @Override
        public String getSectionBody() {
            return sectionBody;
        }
    }
}
