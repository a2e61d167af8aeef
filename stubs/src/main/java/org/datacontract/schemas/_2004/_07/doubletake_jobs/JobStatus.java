/*
 * Stand-in for a generated service-contract class: the remote services' contracts are not served
 * by any registry, so this holds only the members that the collector uses.
 */
package org.datacontract.schemas._2004._07.doubletake_jobs;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class JobStatus {

    protected Health health;
    protected String highLevelState;
    protected String lowLevelState;
    protected String targetState;
    protected Boolean canEdit;
    protected Boolean canDelete;
    protected Boolean canStart;
    protected Boolean canStop;
    protected Boolean canPause;
    protected Boolean canFailover;
    protected Boolean canFailback;
    protected Boolean canRestore;
    protected Boolean canReverse;
    protected Boolean canUndoFailover;

    public Health getHealth() {
        return health;
    }

    public void setHealth(Health value) {
        this.health = value;
    }

    public String getHighLevelState() {
        return highLevelState;
    }

    public void setHighLevelState(String value) {
        this.highLevelState = value;
    }

    public String getLowLevelState() {
        return lowLevelState;
    }

    public void setLowLevelState(String value) {
        this.lowLevelState = value;
    }

    public String getTargetState() {
        return targetState;
    }

    public void setTargetState(String value) {
        this.targetState = value;
    }

    public Boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(Boolean value) {
        this.canEdit = value;
    }

    public Boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(Boolean value) {
        this.canDelete = value;
    }

    public Boolean isCanStart() {
        return canStart;
    }

    public void setCanStart(Boolean value) {
        this.canStart = value;
    }

    public Boolean isCanStop() {
        return canStop;
    }

    public void setCanStop(Boolean value) {
        this.canStop = value;
    }

    public Boolean isCanPause() {
        return canPause;
    }

    public void setCanPause(Boolean value) {
        this.canPause = value;
    }

    public Boolean isCanFailover() {
        return canFailover;
    }

    public void setCanFailover(Boolean value) {
        this.canFailover = value;
    }

    public Boolean isCanFailback() {
        return canFailback;
    }

    public void setCanFailback(Boolean value) {
        this.canFailback = value;
    }

    public Boolean isCanRestore() {
        return canRestore;
    }

    public void setCanRestore(Boolean value) {
        this.canRestore = value;
    }

    public Boolean isCanReverse() {
        return canReverse;
    }

    public void setCanReverse(Boolean value) {
        this.canReverse = value;
    }

    public Boolean isCanUndoFailover() {
        return canUndoFailover;
    }

    public void setCanUndoFailover(Boolean value) {
        this.canUndoFailover = value;
    }
}
