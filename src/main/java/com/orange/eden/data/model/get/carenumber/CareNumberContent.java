/*
 * Support-number page block: header and footer texts framing a list of care numbers.
 */
package com.orange.eden.data.model.get.carenumber;

import java.util.List;

public interface CareNumberContent {
    String getHeaderTitle();

    String getHeaderBody();

    String getFooterTitle();

    String getFooterBody();

    List<? extends CareNumber> getNumberList();
}
