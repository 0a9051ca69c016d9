package com.meldelin.app.ivycamera.entity;

/**
 * The side of an invite the user asks for; toString() is the identity parameter of invite.json.
 */
public enum GrantType {
	TYPE_GUEST("guest");

	private String identity;

	GrantType(String identity) {
		this.identity = identity;
	}

	@Override
	public String toString() {
		return identity;
	}
}
