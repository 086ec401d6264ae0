package com.jh.ccp.message;

import com.jh.ccp.bean.ChatEntity;

/**
 * Told when the send state of an outgoing chat message changes (sending, sent, failed).
 */
public interface OnMessageSendListener {

	void update(ChatEntity entity);
}
