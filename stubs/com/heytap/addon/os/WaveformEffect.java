// Stand-in for the device maker's linear-motor SDK: a vibration effect description (type, loop, ringtone file).
package com.heytap.addon.os;

public class WaveformEffect {
    public static final int EFFECT_RINGTONE_NOVIBRATE = 0;
    public static final int EFFECT_VIBRATE_WITH_RINGTONE = 1;

    private final boolean mLoop;
    private final int mRingtoneVibrateType;
    private final boolean mRingtoneCustomized;
    private final int mUsageHint;
    private final String mRingtoneFilePath;

    private WaveformEffect(Builder b) {
        mLoop = b.loop;
        mRingtoneVibrateType = b.type;
        mRingtoneCustomized = b.customized;
        mUsageHint = b.usage;
        mRingtoneFilePath = b.path;
    }

    public boolean getEffectLoop() {
        return mLoop;
    }

    public int getRingtoneVibrateType() {
        return mRingtoneVibrateType;
    }

    public String getRingtoneFilePath() {
        return mRingtoneFilePath;
    }

    @Override
    public String toString() {
        return "WaveformEffect{type=" + mRingtoneVibrateType + ", loop=" + mLoop + ", usage=" + mUsageHint
                + ", customized=" + mRingtoneCustomized + ", path=" + mRingtoneFilePath + "}";
    }

    public static class Builder {
        private boolean loop;
        private int type;
        private boolean customized;
        private int usage;
        private String path;

        public Builder setEffectLoop(boolean loop) {
            this.loop = loop;
            return this;
        }

        public Builder setRingtoneVibrateType(int type) {
            this.type = type;
            return this;
        }

        public Builder setIsRingtoneCustomized(boolean customized) {
            this.customized = customized;
            return this;
        }

        public Builder setUsageHint(int usage) {
            this.usage = usage;
            return this;
        }

        public Builder setRingtoneFilePath(String path) {
            this.path = path;
            return this;
        }

        public WaveformEffect build() {
            return new WaveformEffect(this);
        }
    }
}
