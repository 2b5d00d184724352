package com.orange.eden.data.model;

import com.orange.eden.data.model.getabout.Section;

import java.util.List;

/**
 * About-screen content. The getabout Section used here is not the searchstores Section, despite
 * the same simple name.
 */
public interface GetAboutResponse extends Response {
    String getCopyright();
    List<? extends Section> getSections();
}
