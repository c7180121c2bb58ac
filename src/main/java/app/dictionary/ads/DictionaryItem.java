package app.dictionary.ads;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Holds one page on the back stack. scrollPosition is the only field that can change after
 * construction.
 */
public class DictionaryItem {

    private String requestType;
    private JSONObject response;
    private String searchWord;
    private String searchType;
    private String section;
    private int scrollPosition;
    private ArrayList dataItems;
    private ArrayList viewItems;

    /**
     * Returns the caller's list passed to the constructor, not a copy, so changes made by either
     * side are visible to both.
     */
    public ArrayList getDataItems() {
        return this.dataItems;
    }

    public String getRequestType() {
        return this.requestType;
    }

    public JSONObject getResponse() {
        return this.response;
    }

    public String getSearchType() {
        return this.searchType;
    }

    public int getScrollPosition() {
        return this.scrollPosition;
    }

    public String getSection() {
        return this.section;
    }

    public String getSearchWord() {
        return this.searchWord;
    }

    public ArrayList getViewItems() {
        return this.viewItems;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    public DictionaryItem(String requestType, JSONObject response, String searchWord, String searchType, String section, int scrollPosition, ArrayList dataItems, ArrayList viewItems) {
        this.requestType = requestType;
        this.response = response;
        this.searchWord = searchWord;
        this.searchType = searchType;
        this.section = section;
        this.scrollPosition = scrollPosition;
        this.dataItems = dataItems;
        // Copied, so later changes to the caller's list do not reach this item. A null viewItems
        // list throws NullPointerException here.
        this.viewItems = new ArrayList(viewItems);
    }

}
