/*
 * RecordingTrigger registered for inserts on sdp_user after the statement; TriggerTest also
 * switches it to BEFORE at run time.
 */
package app.trigger;

import org.springframework.stereotype.Component;

import sdp.core.trigger.Trigger;
import sdp.core.trigger.TriggerTime;
import sdp.core.trigger.TriggerType;

@Component
@Trigger(table = "sdp_user", type = TriggerType.INSERT, time = TriggerTime.AFTER)
public class InsertRecorder extends RecordingTrigger {
}
