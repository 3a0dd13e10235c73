/*
 * Plain profile record of seven string fields with no base class.
 */
package com.mivono.appyvent.Objects.network.receive;

import java.io.Serializable;

public class LinkedInProfile implements Serializable {

    private static final long serialVersionUID = 82L;

    public String emailAddress, firstName, lastName, id, publicProfileUrl, headline, summary;
}
