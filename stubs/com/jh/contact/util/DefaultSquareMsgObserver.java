/*
 * Stand-in for the maker's contacts component DefaultSquareMsgObserver: the default observer of
 * square messages; it does nothing.
 */
package com.jh.contact.util;

public class DefaultSquareMsgObserver {
}
