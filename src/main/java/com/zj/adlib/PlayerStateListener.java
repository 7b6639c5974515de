/*
 * Forwards player callbacks for an owner. State changes are posted through Scheduler with zero
 * delay as a StateChangeTask, but only while the owner has a pending task. Position updates go
 * straight to ProgressTracker using the clock of the owner's session.
 */
package com.zj.adlib;

public final class PlayerStateListener implements PlayerListener {
    public final Player owner;

    public PlayerStateListener(Player owner) {
        this.owner = owner;
    }

    @Override
    public final void onState(final int state) {
        if (this.owner.pendingTask != null) {
            Scheduler.post(new StateChangeTask(this, state), 0L);
        }
    }

    @Override
    public final void onPosition(final long position) {
        ProgressTracker.updatePosition(this.owner.session.clock, position);
    }
}
