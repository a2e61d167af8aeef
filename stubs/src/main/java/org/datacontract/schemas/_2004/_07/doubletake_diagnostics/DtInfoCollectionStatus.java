/*
 * Stand-in for a generated service-contract class: the remote services' contracts are not served
 * by any registry, so this holds only the members that the collector uses.
 */
package org.datacontract.schemas._2004._07.doubletake_diagnostics;

import com.microsoft.schemas._2003._10.serialization.arrays.ArrayOfbase64Binary;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class DtInfoCollectionStatus {

    protected String archiveName;
    protected ArrayOfbase64Binary data;
    protected String errorMessage;
    protected DtInfoCollectionProgress progress;

    public String getArchiveName() {
        return archiveName;
    }

    public void setArchiveName(String value) {
        this.archiveName = value;
    }

    public ArrayOfbase64Binary getData() {
        return data;
    }

    public void setData(ArrayOfbase64Binary value) {
        this.data = value;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String value) {
        this.errorMessage = value;
    }

    public DtInfoCollectionProgress getProgress() {
        return progress;
    }

    public void setProgress(DtInfoCollectionProgress value) {
        this.progress = value;
    }
}
