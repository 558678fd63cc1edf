package com.lanmevex.melstickers.helper;

import android.widget.SeekBar;

/**
 * The launch progress bar, which shows progress and takes no touches.
 */
public class SeekBarHelper {

    private final SeekBar seekBar;

    public SeekBarHelper(SeekBar seekBar) {
        this.seekBar = seekBar;
        this.seekBar.setEnabled(false);
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }
}
