/*
 * Accepts a line that contains any tag from the JSON tag_list as a substring; a missing list
 * accepts everything, and an empty list accepts nothing.
 */
package com.renvozo.util.optimus;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TagFilter extends Filter {

    @SerializedName("tag_list")
    private List<String> tags;

    public boolean matches(String message) {
        if (tags != null) {
            for (String tag : tags) {
                if (message.contains(tag)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
