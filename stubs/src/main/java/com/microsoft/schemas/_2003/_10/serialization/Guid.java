/*
 * Stand-in for a generated service-contract class: the remote services' contracts are not served
 * by any registry, so this holds only the members that the collector uses.
 */
package com.microsoft.schemas._2003._10.serialization;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
public class Guid {

    @XmlValue
    protected String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
