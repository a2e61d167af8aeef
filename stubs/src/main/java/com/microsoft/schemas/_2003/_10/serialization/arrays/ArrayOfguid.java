/*
 * Stand-in for a generated service-contract class: the remote services' contracts are not served
 * by any registry, so this holds only the members that the collector uses.
 */
package com.microsoft.schemas._2003._10.serialization.arrays;

import com.microsoft.schemas._2003._10.serialization.Guid;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ArrayOfguid {

    protected List<Guid> guid;

    public List<Guid> getGuid() {
        if (guid == null) {
            guid = new ArrayList<>();
        }
        return guid;
    }
}
