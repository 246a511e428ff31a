/*
 * Immutable bus event naming one connection state change; the type is fixed at construction and
 * read through getType.
 */
package com.zenbetra.meetin.tcp;

/**
 * TCP连接状态变更,由TCPConnectionManager post到EventBus
 */
public class ConnectionState {

	/**
	 * CONNECTED follows the first connect, RECONN_SUCC every later one; both make the message
	 * center authenticate.
	 */
	public enum Type {
		/**
		 * CONNECTING and RECONNECTING come before each attempt, and DISCONNECTED comes after a
		 * link that was up.
		 */
		CONNECTING, CONNECTED, DISCONNECTED, RECONNECTING, RECONN_SUCC
	}

	private final Type type;

	public ConnectionState(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
