/*
 * Holds a word with its explains text and ipa string; all three fields default to null and are set
 * and read through plain accessors.
 */
package com.zensatra.superplan.bean.requestbean;

public class AddNewWordRqBean {
    private String word;
    private String explains;
    private String ipa;

    public String getIpa() {
        return ipa;
    }

    public void setIpa(String ipa) {
        this.ipa = ipa;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getExplains() {
        return explains;
    }

    public void setExplains(String explains) {
        this.explains = explains;
    }
}
