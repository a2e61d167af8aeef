/*
 * Stand-in for a generated service-contract class: the remote services' contracts are not served
 * by any registry, so this holds only the members that the collector uses.
 */
package com.microsoft.schemas._2003._10.serialization.arrays;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ArrayOfbase64Binary {

    protected List<byte[]> base64Binary;

    public List<byte[]> getBase64Binary() {
        if (base64Binary == null) {
            base64Binary = new ArrayList<>();
        }
        return base64Binary;
    }
}
