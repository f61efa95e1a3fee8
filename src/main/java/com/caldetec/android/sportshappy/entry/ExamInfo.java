/*
 * Gson model for a list of exams. Each holds the iden id that ExamInfoDetailsActivity sends back,
 * plus name, address, time and a participant count.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class ExamInfo extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String iden;
        private String name;
        private String addr;
        private String time;
        /**
         * Stays 0 when the JSON omits it.
         */
        private int num;

        public String getIden() {
            return iden;
        }

        public String getName() {
            return name;
        }

        public String getAddr() {
            return addr;
        }

        public String getTime() {
            return time;
        }

        public int getNum() {
            return num;
        }
    }
}
