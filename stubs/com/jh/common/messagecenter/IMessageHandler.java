/*
 * Stand-in for the maker's framework interface IMessageHandler (message-center client).
 */
package com.jh.common.messagecenter;

/**
 * A receiver of message-center packets, registered with
 * {@link com.jh.common.messagecenter.protocal.SocketApi#addMessageHandler}.
 */
public interface IMessageHandler {

	/**
	 * Packet-object entry point; the stand-in SocketApi never calls it.
	 */
	void handleMessage(MessagePacket packet);

	/**
	 * Called on the SocketApi reader thread for every incoming packet, one at a time. The packet is
	 * a handle of {@link com.jh.socketc.jni_socket_api}; its fields are read with GetCommand.
	 */
	void handleMessage(long packId);
}
