/*
 * Models a subtitle result on its own, without BaseEntity: an int code, message, id and duration
 * sit at the top level, followed by a list of Utterance slices and a SubTitleAttribute that holds
 * an Extra block of string details. Utterance, SubTitleAttribute and Extra are non-static inner
 * classes, so each needs an instance of the class around it. Every member is a field with a plain
 * getter and setter, and nothing checks values or ties them together.
 */
package com.zensatra.superplan.bean.response;

import java.util.List;

public class SubtitleRspBean {

    /**
     * An int here, unlike the String code of the BaseEntity bodies, and 0 until setCode runs.
     */
    private int code;

    private String message;

    /**
     * 任务ID
     */
    private String id;

    /**
     * 音频时长
     */
    private float duration;

    /**
     * Null until setUtterances runs; the list is stored and returned as the same reference, and
     * nothing checks the order or overlap of slices.
     */
    private List<Utterance> utterances;

    /**
     * Null until set, in which case getAttribute().getExtra() throws NullPointerException.
     */
    private SubTitleAttribute attribute;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getId() {
        return id;
    }

    public float getDuration() {
        return duration;
    }

    public List<Utterance> getUtterances() {
        return utterances;
    }

    public SubTitleAttribute getAttribute() {
        return attribute;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setUtterances(List<Utterance> utterances) {
        this.utterances = utterances;
    }

    public void setAttribute(SubTitleAttribute attribute) {
        this.attribute = attribute;
    }

    /**
     * One timed slice of text; the accessor names keep the underscores of start_time and end_time.
     */
    public class Utterance {
        private String text;

        /**
         * 当前切片讲话内容的开始时间
         */
        private int start_time;

        /**
         * 当前切片讲话内容的结束时间
         */
        private int end_time;

        public String getText() {
            return text;
        }

        public int getStart_time() {
            return start_time;
        }

        public int getEnd_time() {
            return end_time;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setStart_time(int start_time) {
            this.start_time = start_time;
        }

        public void setEnd_time(int end_time) {
            this.end_time = end_time;
        }
    }

    public class SubTitleAttribute {
        private Extra extra;

        public Extra getExtra() {
            return extra;
        }

        public void setExtra(Extra extra) {
            this.extra = extra;
        }

        /**
         * All four fields are Strings, the speech flag included, so callers compare text rather
         * than a boolean; each is null until its setter runs.
         */
        public class Extra {
            /**
             * 识别结果的语言类型
             */
            private String language;

            /**
             * 字幕文本类型
             */
            private String caption_type;

            /**
             * 是否为有效语音
             */
            private String is_speech;

            /**
             * 识别音频任务使用的模型
             */
            private String asr_service;

            public String getLanguage() {
                return language;
            }

            public String getCaption_type() {
                return caption_type;
            }

            public String getIs_speech() {
                return is_speech;
            }

            public String getAsr_service() {
                return asr_service;
            }

            public void setLanguage(String language) {
                this.language = language;
            }

            public void setCaption_type(String caption_type) {
                this.caption_type = caption_type;
            }

            public void setIs_speech(String is_speech) {
                this.is_speech = is_speech;
            }

            public void setAsr_service(String asr_service) {
                this.asr_service = asr_service;
            }
        }
    }
}
