/*
 * Holds the search history as a plain list of strings.
 */
package com.elretor.bookapp.entities;

import java.util.List;

public class NearSearchEntity {
    public List<String> strs;//历史记录


}
