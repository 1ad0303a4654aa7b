/*
 * Holds one preset timer as loaded by TimerDataHelper, plus view state: the checked mark, the
 * collect flag and the row's view holder are not read from the table. The type comes from the
 * table's flag column, and position is the preset's index in the loaded list.
 */
package data;

import adapter.TimerAdapter;

/**
 * A preset timer (a row of the timers table). Type 0 is a built-in preset whose description is an
 * index into default_timer_description; type 1 is one the user named. Duration is in seconds.
 */
public class TimerCallback {
    private int id;
    private String name;
    private String description;
    private long duration;
    private int type;
    /**
     * 1 marks the chosen preset and 0 the rest; selectTimer sets 1 on the matching id and 0 on
     * every other entry.
     */
    private int selected;
    private String ringUri;
    private String ringName;
    private boolean checked;
    private int collectFlag;
    /**
     * Set by loadTimers to the 0-based list index at load time.
     */
    private int position;
    /**
     * Lets code holding the preset reach its row's view holder; nothing here clears it.
     */
    private TimerAdapter.TimerViewHolder holder;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public String getRingUri() {
        return ringUri;
    }

    public void setRingUri(String ringUri) {
        this.ringUri = ringUri;
    }

    public String getRingName() {
        return ringName;
    }

    public void setRingName(String ringName) {
        this.ringName = ringName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getCollectFlag() {
        return collectFlag;
    }

    public void setCollectFlag(int collectFlag) {
        this.collectFlag = collectFlag;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public TimerAdapter.TimerViewHolder getHolder() {
        return holder;
    }

    public void setHolder(TimerAdapter.TimerViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public String toString() {
        // Leaves out the name, ring and view state, so two presets differing only there print
        // alike.
        return "TimerCallback{id=" + id + ", description=" + description + ", duration=" + duration
                + ", type=" + type + ", selected=" + selected + "}";
    }
}
