/*
 * Stand-in for the maker's framework class MessagePacket (message-center client).
 */
package com.jh.common.messagecenter;

/**
 * The packet object of the second IMessageHandler entry point. The app uses no member of it.
 */
public class MessagePacket {
}
