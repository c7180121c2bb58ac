package app.dictionary.ads;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Holds one dictionary entry. voteCount is the only field that can change after construction.
 */
public class DictionaryItem {

    private String word;
    private JSONObject json;
    private String pronunciation;
    private String meaning;
    private String example;
    private int voteCount;
    private ArrayList examples;
    private ArrayList synonyms;

    /**
     * Returns the caller's list passed to the constructor, not a copy, so changes made by either
     * side are visible to both.
     */
    public ArrayList getExamples() {
        return this.examples;
    }

    public String getWord() {
        return this.word;
    }

    public JSONObject getJson() {
        return this.json;
    }

    public String getMeaning() {
        return this.meaning;
    }

    public int getVoteCount() {
        return this.voteCount;
    }

    public String getExample() {
        return this.example;
    }

    public String getPronunciation() {
        return this.pronunciation;
    }

    public ArrayList getSynonyms() {
        return this.synonyms;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    public DictionaryItem(String word, JSONObject json, String pronunciation, String meaning, String example, int voteCount, ArrayList examples, ArrayList synonyms) {
        this.word = word;
        this.json = json;
        this.pronunciation = pronunciation;
        this.meaning = meaning;
        this.example = example;
        this.voteCount = voteCount;
        this.examples = examples;
        // Copied, so later changes to the caller's list do not reach this item. A null synonyms
        // list throws NullPointerException here.
        this.synonyms = new ArrayList(synonyms);
    }

}
