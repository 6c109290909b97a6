/*
 * Subject models a dc:subject element as a text value plus named attributes, and toString renders
 * it as one XML element string. equals and hashCode treat two subjects as equal when their
 * attribute maps match and their texts match ignoring case, so subjects can be deduplicated in
 * hash-based collections.
 */
package eu.bratavex.espas.data.harvest;

import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A dc:subject element with an ordered set of attributes.
 */
public class Subject {

    public static final String SUBJECT_DC_PREFIX = "dc";

    public static final String SUBJECT_ELEMENT_NAME = "subject";

    public static final String ATT_SCHEME = "scheme";

    private String subject = null;

    Map<String, String> subjectAttributes = null;

    public Subject() {
        // Insertion order keeps the attributes in the order they were added when printed.
        subjectAttributes = new LinkedHashMap<String, String>();
    }

    @Override
    public String toString() {
        String _toString = null;
        Formatter formatter = new Formatter();

        //Print the subject element with its attributes
        formatter.format("<%s:%s", SUBJECT_DC_PREFIX, SUBJECT_ELEMENT_NAME);
        for (String key : subjectAttributes.keySet()) {
            formatter.format(" %s=\"%s\"", key, subjectAttributes.get(key));
        }
        // A null subject is written as the text "null" by Formatter's %s.
        formatter.format(">%s", this.subject);
        //Close the subject element
        formatter.format("</%s:%s>", SUBJECT_DC_PREFIX, SUBJECT_ELEMENT_NAME);
        _toString = formatter.toString();
        formatter.close();
        return _toString;
    }

    @Override
    public boolean equals(Object object) {

        boolean equals = true;

        if (this == object)
            return true;

        if (!(object instanceof Subject))
            return false;

        Subject record = (Subject) object;

        // Map.equals compares entries regardless of insertion order, so the same attributes added
        // in a different order still match.
        if (null != this.subjectAttributes)
            if (!(equals = (equals && this.subjectAttributes.equals(record.getSubjectAttributes()))))
                return equals;

        // When this subject has no attribute map, the other must have none either.
        if (!(equals = (equals && (null != this.subjectAttributes || null == record.getSubjectAttributes()))))
            return equals;

        // Text is compared ignoring case, so "Sun" equals "SUN".
        if (null != this.subject)
            if (!(equals = (equals && (this.subject.equalsIgnoreCase(record.getSubject())))))
                return equals;
        // A null subject text matches only another null text.
        if (!(equals = (equals && (null != this.subject || null == record.getSubject()))))
            return equals;

        return equals;
    }

    @Override
    public int hashCode() {
        int hash = (null != this.subjectAttributes) ? this.subjectAttributes.hashCode() : 0;
        // Each character is folded through upper then lower case, the same folding
        // equalsIgnoreCase applies, so case-insensitively equal texts hash alike. For example,
        // "Ab" and "AB" with an empty map both give 31*97+98 = 3105.
        if (null != this.subject)
            for (int i = 0; i < this.subject.length(); i++)
                hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(this.subject.charAt(i)));
        return hash;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Map<String, String> getSubjectAttributes() {
        return this.subjectAttributes;
    }

    public String getSubjectAttributeValue(String attributeName) {
        return this.subjectAttributes.get(attributeName);
    }

    public void setSubjectAttributes(Map<String, String> subjectAttributes) {
        // Passing null here makes put and getSubjectAttributeValue throw NullPointerException.
        this.subjectAttributes = subjectAttributes;
    }

    public void put(String attributeName, String attributeValue) {
        this.subjectAttributes.put(attributeName, attributeValue);
    }
}
