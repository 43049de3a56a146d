package com.almevik.videorecorderforwhatscall;

/**
 * The user's recordings and screenshots, opened from the floating widget's setting button.
 */
public class COM_ALMEVIK_CreationActivity extends COM_ALMEVIK_RecorderActivity {
}
