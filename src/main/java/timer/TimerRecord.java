/*
 * A plain mutable bean with one getter and setter per column of TimerContract; fields hold 0 or
 * null until they are set.
 */
package timer;

/** A preset timer as backed up and restored: one row of the timers table. */
public class TimerRecord {
    private int id;
    private String description;
    private long duration;
    private int flag;
    private int selected;
    private String ring;
    private String ringName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public String getRing() {
        return ring;
    }

    public void setRing(String ring) {
        this.ring = ring;
    }

    public String getRingName() {
        return ringName;
    }

    public void setRingName(String ringName) {
        this.ringName = ringName;
    }

    @Override
    public String toString() {
        // ring and ringName are left out, so log lines show no ringtone URI or title.
        return "TimerRecord{id=" + id + ", description=" + description + ", duration=" + duration
                + ", flag=" + flag + ", selected=" + selected + "}";
    }
}
