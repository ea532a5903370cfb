/*
 * Holds one annotation for a text block: an id, the annotated word, its phonetic transcription and
 * a list of explanations. Each explanation pairs a part of speech with explanation text.
 */
package com.zensatra.superplan.bean.note;

import java.util.List;

/**
 * 每个文本块对应的注释
 */
public class NoteAnnotation {
    private int id;//每条注释的id
    private String word;//当前注释的单词
    private String ipa;//音标 英语特有
    /**
     * Null until setExplains is called, since no default list is created for it here.
     */
    private List<Explain> explains;//每条注释的解释

    public List<Explain> getExplains() {
        return explains;
    }

    public int getId() {
        return id;
    }

    public String getIpa() {
        return ipa;
    }

    public String getWord() {
        return word;
    }

    public void setExplains(List<Explain> explains) {
        this.explains = explains;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIpa(String ipa) {
        this.ipa = ipa;
    }

    public void setWord(String word) {
        this.word = word;
    }

    static public class Explain {

        /**
         * Both default to empty strings, so a fresh Explain never yields null unless a setter
         * passes null.
         */
        private String pos = "";//: "个人代词", 词性
        private String tt = "";//: "我不记得 <ar title=\"上次\">上次</ar> 我<ar title=\"见到\">见到</ar>他什么时候了。") 解释 ar

        public String getPos() {
            return pos;
        }

        public String getTt() {
            return tt;
        }

        public void setPos(String pos) {
            this.pos = pos;
        }

        public void setTt(String tt) {
            this.tt = tt;
        }
    }
}
