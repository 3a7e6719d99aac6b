/*
 * Public-field model of a message, a return code and a result holding a list of brand entries,
 * with no accessors or checks.
 */
package com.calsavik.sx.vo;

import java.util.List;

public class ResultSortModel {

    public String message;
    public String returncode;
    public result result;

    public class SortModel {
        public String brandname;
        public String brandid;
        public String brandpy;
        public String letters;
    }

    public class result {

        public List<SortModel> brandlist;

    }

}
