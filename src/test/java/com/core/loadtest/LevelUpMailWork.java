/*
 * One of two works for event type 7, both on queue 13. It records the event type and level after
 * the prefix "mail".
 */
package com.core.loadtest;

import com.core.server.event.EventWork;
import com.core.server.event.IEvent;
import com.core.server.work.WorkQueue;

@IEvent(type = 7)
public class LevelUpMailWork extends EventWork<LevelUpEvent> {

    @Override
    public WorkQueue queue() {
        return () -> 13L;
    }

    @Override
    public void onEvent(LevelUpEvent event) {
        Recorder.RUNS.add("mail " + event.getEventType() + " level " + event.level);
    }
}
