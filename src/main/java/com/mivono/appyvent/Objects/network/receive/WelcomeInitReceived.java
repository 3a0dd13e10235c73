/*
 * Holds the welcome setup. Settings carries theme color, title, description, logo, login
 * background and a Facebook flag. A list of CustomField entries each carries identifier, name,
 * type and validation strings. All three nested classes are inner, so each instance needs an
 * enclosing WelcomeInitReceived.
 */
package com.mivono.appyvent.Objects.network.receive;

import com.mivono.appyvent.Objects.network.common.ReceiveBase;

import java.io.Serializable;
import java.util.ArrayList;

public class WelcomeInitReceived extends ReceiveBase implements Serializable {

    private static final long serialVersionUID = 1L;

    public class Settings implements Serializable {

        private static final long serialVersionUID = 3L;

        public String themeColor, description, title;
        public String logo, loginBackground;
        public boolean hasFacebook;
    }

    public class CustomField implements Serializable {

        private static final long serialVersionUID = 4L;

        public String identifier, name, type, validation;
    }

    public class Data implements Serializable {

        private static final long serialVersionUID = 2L;

        public Settings settings;
        public ArrayList<CustomField> customFields;
    }

    public Data data;
}
