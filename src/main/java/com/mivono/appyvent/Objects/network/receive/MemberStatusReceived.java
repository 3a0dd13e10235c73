/*
 * Carries a member status change as an update type and an update value, both strings.
 */
package com.mivono.appyvent.Objects.network.receive;

import com.mivono.appyvent.Objects.network.common.ReceiveBase;

public class MemberStatusReceived extends ReceiveBase {

    public class MemberStatusData {
        public String updateType, updateValue;
    }

    public MemberStatusData data;
}
