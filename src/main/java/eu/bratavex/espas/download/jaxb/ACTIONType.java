/*
 * Lists the actions a message can request; JAXB writes and reads each constant as the XML text of
 * its own name.
 */
package eu.bratavex.espas.download.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The Action associated to a Message
 *
 */
@XmlType(name = "ACTIONType")
@XmlEnum
public enum ACTIONType {

    CREATE,
    DELETE,
    UPDATE,
    MANAGE,
    RELEASE,
    CANCEL;

    public String value() {
        return name();
    }

    /**
     * valueOf matches case exactly: text such as "create" throws IllegalArgumentException, and
     * null throws NullPointerException.
     */
    public static ACTIONType fromValue(String v) {
        return valueOf(v);
    }

}
