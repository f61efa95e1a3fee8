/*
 * Gson model for a list of records, each with a name, time, status, text content and attached
 * images. Gson fills the fields by matching their names to JSON keys.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class DropByRecord extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String time;
        private String status;
        private String content;
        /**
         * Each image entry carries only its original value. The list is null when the JSON omits
         * images.
         */
        private List<ImagesBean> images;

        public String getName() {
            return name;
        }

        public String getTime() {
            return time;
        }

        public String getStatus() {
            return status;
        }

        public String getContent() {
            return content;
        }

        public List<ImagesBean> getImages() {
            return images;
        }

        public static class ImagesBean {
            private String original;

            public String getOriginal() {
                return original;
            }
        }
    }
}
