package com.zensatra.superplan.bean.model;

/**
 * Speech for a sentence: data is the Base64 MP3.
 */
public class AiTtsAudioData {
    private String data;

    public String getData() {
        return data;
    }
}
