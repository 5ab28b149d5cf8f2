/*
 * Holds a fon id and a reason code; both are set once by the constructor and only read afterwards.
 */
package com.velralio.velralio.DomainModel;

public class Report {

    private long fonId;
    private short reason;
    public Report(long tfonId,short tReason)
    {
        fonId = tfonId;
        reason = tReason;
    }
    public long getFonId() {
        return fonId;
    }

    public short getReason() {
        return reason;
    }


}
