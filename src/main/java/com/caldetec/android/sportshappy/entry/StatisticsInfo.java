/*
 * Holds a statistics response: whatever BaseBean carries, plus a nested DataBean of counts and a
 * money value that Gson fills by matching JSON keys to field names.
 */
package com.caldetec.android.sportshappy.entry;

import com.google.gson.annotations.SerializedName;

public class StatisticsInfo extends BaseBean {


    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Stays null until set or filled from a response that has a data key, so callers should check
     * it before reading counts.
     */
    private DataBean data;

    public static class DataBean{
        /**
         * Int counts read 0 when the response omits their key, so a missing count and a real zero
         * look the same.
         */
        private int consultationstudent;
        /**
         * Kept as a String, unlike the counts, so the amount keeps the text form the response
         * gives.
         */
        private String money;
        private int nums;

        public int getConsultationstudent() {
            return consultationstudent;
        }

        public void setConsultationstudent(int consultationstudent) {
            this.consultationstudent = consultationstudent;
        }

        public int getRenewstudent() {
            return renewstudent;
        }

        public void setRenewstudent(int renewstudent) {
            this.renewstudent = renewstudent;
        }

        public int getNums() {
            return nums;
        }

        public void setNums(int nums) {
            this.nums = nums;
        }

        public String getMoney() {
            return money;
        }


        /**
         * Gson reads and writes this field under the JSON key clazz; without the annotation it
         * would expect classX and leave this 0.
         */
        @SerializedName(value = "clazz")
        private int classX;

        public int getClassX() {
            return classX;
        }

        public void setClassX(int classX) {
            this.classX = classX;
        }

        private int courses;

        public int getCourses() {
            return courses;
        }

        public void setCourses(int courses) {
            this.courses = courses;
        }

        public int getSignedCoach() {
            return signedCoach;
        }

        public void setSignedCoach(int signedCoach) {
            this.signedCoach = signedCoach;
        }

        public int getSignedStudent() {
            return signedStudent;
        }

        public void setSignedStudent(int signedStudent) {
            this.signedStudent = signedStudent;
        }

        private int signedCoach;
        private int signedStudent;

        private int renewstudent;
    }


}
