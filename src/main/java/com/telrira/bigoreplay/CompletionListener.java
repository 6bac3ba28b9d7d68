/*
 * One call per sync round, whether its fetches succeeded or failed.
 */
package com.telrira.bigoreplay;

/**
 * Told when ReplayHelper.syncReplayList has finished a round of fetches.
 */
public interface CompletionListener {
    void onComplete();
}
