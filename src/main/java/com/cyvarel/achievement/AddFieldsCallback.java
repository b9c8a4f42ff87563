package com.cyvarel.achievement;

import com.picovr.achievement.bean.MessageType;

/**
 * Reports the result of adding fields to a bitfield achievement as one AddFields message.
 */
final class AddFieldsCallback extends AddCountCallback {
    /**
     * Shares all of AddCountCallback's handling and queues its result under the AddFields message
     * type.
     */
    AddFieldsCallback(long id) {
        super(id, MessageType.pvrMessage_Achievements_AddFields);
    }
}
