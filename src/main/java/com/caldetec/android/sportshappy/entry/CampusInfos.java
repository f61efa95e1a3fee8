/*
 * Gson model for a response whose data is a list of campuses, each with an id and a title. Field
 * names must match the JSON keys to be filled.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class CampusInfos extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String campus_id;
        private String title;

        public String getCampus_id() {
            return campus_id;
        }

        public String getTitle() {
            return title;
        }
    }
}
