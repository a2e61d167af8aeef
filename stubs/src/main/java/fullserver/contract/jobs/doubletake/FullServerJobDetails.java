/*
 * Stand-in for a generated service-contract class: the remote services' contracts are not served
 * by any registry, so this holds only the members that the collector uses.
 */
package fullserver.contract.jobs.doubletake;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import org.datacontract.schemas._2004._07.doubletake_jobs.CoreConnectionDetails;

@XmlAccessorType(XmlAccessType.FIELD)
public class FullServerJobDetails {

    protected CoreConnectionDetails backupConnectionDetails;

    public CoreConnectionDetails getBackupConnectionDetails() {
        return backupConnectionDetails;
    }

    public void setBackupConnectionDetails(CoreConnectionDetails value) {
        this.backupConnectionDetails = value;
    }
}
