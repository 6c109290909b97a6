/*
 * Lists the status values a message action can report; JAXB writes and reads each constant as the
 * XML text of its own name.
 */
package eu.bratavex.espas.download.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The Action Status of a Message
 *
 */
@XmlType(name = "ACTION_STATUSType")
@XmlEnum
public enum ACTIONSTATUSType {

    DONE,
    ONGOING,
    FAILED,
    WAITING,
    ASSIGNED;

    public String value() {
        return name();
    }

    /**
     * valueOf matches case exactly: text such as "done" throws IllegalArgumentException, and null
     * throws NullPointerException.
     */
    public static ACTIONSTATUSType fromValue(String v) {
        return valueOf(v);
    }

}
