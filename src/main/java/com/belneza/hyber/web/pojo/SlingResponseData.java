/*
 * Holds a list of Sling that starts as an empty ArrayList, so getSlings returns non-null unless
 * setSlings stores null.
 */
package com.belneza.hyber.web.pojo;

import java.util.ArrayList;
import java.util.List;

public class SlingResponseData {
    private List<Sling> slings=new ArrayList<>();
    public List<Sling> getSlings() {
        return slings;
    }

    public void setSlings(List<Sling> slings) {
        this.slings = slings;
    }
}
