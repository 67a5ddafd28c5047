/* Stands in for the UVC camera library's recording parameters (com.serenegiant.usb.encoder.RecordParams). */
package com.serenegiant.usb.encoder;

public class RecordParams {
    private String recordPath;
    private int recordDuration;
    private boolean voiceClose;

    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public int getRecordDuration() {
        return recordDuration;
    }

    public void setRecordDuration(int recordDuration) {
        this.recordDuration = recordDuration;
    }

    public boolean isVoiceClose() {
        return voiceClose;
    }

    public void setVoiceClose(boolean voiceClose) {
        this.voiceClose = voiceClose;
    }
}
