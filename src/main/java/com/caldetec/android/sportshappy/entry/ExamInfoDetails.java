/*
 * Gson model for one exam's details; here data is a single object rather than a list.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class ExamInfoDetails extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Inherits the exam fields, so Gson fills them from the same object along with students.
     */
    public static class DataBean extends ExamInfo.DataBean {
        private List<StudentsBean> students;

        public List<StudentsBean> getStudents() {
            return students;
        }

        public static class StudentsBean {
            private String name;

            @Override
            public String toString() {
                return name;
            }
        }
    }
}
