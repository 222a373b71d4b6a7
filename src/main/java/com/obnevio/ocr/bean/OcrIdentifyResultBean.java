/*
 * Gson model of an OCR recognition response: a text direction, a log id, the recognized text lines
 * and a reported line count. Each line is a WordsResult that holds its text and an OcrLocation box
 * with left, top, width and height. Fields map to the JSON keys named in the annotations, so
 * renaming a Java field still parses, but changing an annotation value does not.
 */
package com.obnevio.ocr.bean;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class OcrIdentifyResultBean {

    @SerializedName("direction")
    private int direction;

    @SerializedName("log_id")
    private long logId;


    @SerializedName("words_result")
    private List<WordsResult> wordsResult;

    /**
     * The count as reported by the response. Nothing here ties it to the list size.
     */
    @SerializedName("words_result_num")
    private int wordsResultNum;

    /**
     * Creates the list on first use, so lines can be added to a bean that has none. It leaves
     * wordsResultNum unchanged, at whatever value was parsed or set.
     */
    public void addWordsResult(WordsResult wordsResult1) {
        if (wordsResult == null) {
            wordsResult = new ArrayList<>();
        }
        wordsResult.add(wordsResult1);
    }

    public int getDirection() {
        return direction;
    }

    public long getLogId() {
        return logId;
    }

    public List<WordsResult> getWordsResult() {
        return wordsResult;
    }

    public int getWordsResultNum() {
        return wordsResultNum;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public void setWordsResult(List<WordsResult> wordsResult) {
        this.wordsResult = wordsResult;
    }

    public void setWordsResultNum(int wordsResultNum) {
        this.wordsResultNum = wordsResultNum;
    }


    /**
     * An inner, non-static class, so an instance built in code needs an enclosing
     * OcrIdentifyResultBean. OcrLocation likewise needs an enclosing WordsResult.
     */
    public class WordsResult {

        @SerializedName("location")
        private OcrLocation location;

        @SerializedName("words")
        private String words;


        public OcrLocation getLocation() {
            return location;
        }

        public String getWords() {
            return words;
        }

        public void setLocation(OcrLocation location) {
            this.location = location;
        }

        public void setWords(String words) {
            this.words = words;
        }

        public class OcrLocation {
            @SerializedName("height")
            private int height;
            @SerializedName("left")
            private int left;
            @SerializedName("top")
            private int top;
            @SerializedName("width")
            private int width;


            public int getHeight() {
                return height;
            }

            public int getLeft() {
                return left;
            }

            public int getTop() {
                return top;
            }

            public int getWidth() {
                return width;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setLeft(int left) {
                this.left = left;
            }

            public void setTop(int top) {
                this.top = top;
            }

            public void setWidth(int width) {
                this.width = width;
            }
        }


    }
}
