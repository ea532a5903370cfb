/*
 * Mutable holder for one sentence String; length and emptiness are not checked here.
 */
package com.zensatra.superplan.bean.requestbean;

public class TtsSentenceRqBean {
    private String sentence;

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }
}
