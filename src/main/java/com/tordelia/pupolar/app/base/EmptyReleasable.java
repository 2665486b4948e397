/*
 * Releasable whose release does nothing, usable wherever one is required but nothing needs
 * freeing.
 */
package com.tordelia.pupolar.app.base;

public final class EmptyReleasable implements Releasable{

	@Override
	public void release() {

	}
}
