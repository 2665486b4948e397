/*
 * Package-private contract for objects that free what they hold through release.
 */
package com.tordelia.pupolar.app.base;

interface Releasable {

	void release();
}
