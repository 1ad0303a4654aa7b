/*
 * Holds one row of snooze settings as plain mutable fields with no checks on their values. Nothing
 * here reads or writes the table, so callers fill it through the setters, and toString prints
 * every field in declaration order.
 */
package alarm;

/**
 * The snooze settings row of the alarms_repeat table: ring duration, snooze interval (minutes),
 * number of snoozes and the prompt flag.
 */
public class AlarmRepeat {
    /**
     * A long like a row id; it is 0 until set, unlike the -1 default of AlarmSchedule.
     */
    private long id;
    private int duration;
    private int interval;
    private int num;
    private int prompt;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public int getInterval() { return interval; }
    public void setInterval(int interval) { this.interval = interval; }
    public int getNum() { return num; }
    public void setNum(int num) { this.num = num; }
    public int getPrompt() { return prompt; }
    public void setPrompt(int prompt) { this.prompt = prompt; }

    @Override
    public String toString() {
        return "AlarmRepeat{id=" + id + ", duration=" + duration + ", interval=" + interval + ", num=" + num
                + ", prompt=" + prompt + "}";
    }
}
