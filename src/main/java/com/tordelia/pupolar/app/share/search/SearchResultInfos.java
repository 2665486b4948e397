/*
 * Immutable holder that pairs a list of SearchResult entries with an index and a length given by
 * the caller; length is stored as given and is not derived from the list. toString prints the list
 * through each element's own toString.
 */
package com.tordelia.pupolar.app.share.search;

import java.util.List;

public class SearchResultInfos {
    private int index;
    private int length;
    private List<SearchResult> infos;

    public SearchResultInfos(int index, int length, List<SearchResult> infos) {
        this.index = index;
        this.length = length;
        this.infos = infos;
    }

    public int getIndex() {
        return index;
    }

    public int getLength() {
        return length;
    }

    public List<SearchResult> getInfos() {
        return infos;
    }

    @Override
    public String toString() {
        return "SearchResultInfos{" +
                "index=" + index +
                ", length=" + length +
                ", infos=" + infos +
                '}';
    }
}
