/*
 * Carries a word and a paragraph, both strings; nothing here checks that the word appears in the
 * paragraph.
 */
package com.zensatra.superplan.bean.requestbean;

public class WordTranslateRqBean {

    private String word;
    private String paragraph;

    public String getParagraph() {
        return paragraph;
    }

    public String getWord() {
        return word;
    }

    public void setParagraph(String paragraph) {
        this.paragraph = paragraph;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
