/*
 * Process starter whose release does nothing; GameApplication uses it for the runtime process.
 */
package com.tordelia.pupolar.app.base;

public class EmptyProcessStarter implements Releasable {

    @Override
    public void release() {

    }
}
