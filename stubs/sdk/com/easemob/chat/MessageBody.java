/*
 * Stand-in for the Easemob chat SDK (com.easemob), a chat service that cannot be had here: only
 * the members this app calls, written from its callers; conversations are kept in memory.
 */
package com.easemob.chat;

/**
 * What a message carries.
 */
public abstract class MessageBody {
}
