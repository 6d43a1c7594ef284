/*
 * Models a rating query response: a status code, a message, an overall average and a list of
 * per-waybill rating records held in RetDataBean. Both classes are Serializable, so a filled
 * object, list included, can be written as one serialized graph. Fields carry the snake_case names
 * of the sample response in the class comment and are reached through plain getters and setters.
 */
package com.fenvato.vo;

import java.io.Serializable;
import java.util.List;

public class PingJiaItem implements Serializable {

    /**
     * ret_status : 0
     * ret_msg : 成功
     * avg_score : 26.5
     * ret_data : [{"id":6,"score":26.5,"evaluated_times":1,"average_score":4.25,"evaluate_time":"13-11-2017","waybill_id":155,"speed_score":4.5,"complete_score":3.5,"manner_score":4.5,"satisfaction_score":4,"evaluate_content":"还行"}]
     */

    private int ret_status;
    private String ret_msg;
    /**
     * A double, since the sample value has a fractional part.
     */
    private double avg_score;
    /**
     * Null until set, so code reading it should check before iterating; each element is a
     * RetDataBean.
     */
    private List<RetDataBean> ret_data;

    public int getRet_status() {
        return ret_status;
    }

    public void setRet_status(int ret_status) {
        this.ret_status = ret_status;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    public void setRet_msg(String ret_msg) {
        this.ret_msg = ret_msg;
    }

    public double getAvg_score() {
        return avg_score;
    }

    public void setAvg_score(double avg_score) {
        this.avg_score = avg_score;
    }

    public List<RetDataBean> getRet_data() {
        return ret_data;
    }

    public void setRet_data(List<RetDataBean> ret_data) {
        this.ret_data = ret_data;
    }

    /**
     * Static nested, so it holds no reference to an enclosing PingJiaItem. It must be Serializable
     * itself for the outer list to serialize.
     */
    public static class RetDataBean implements Serializable{
        /**
         * id : 6
         * score : 26.5
         * evaluated_times : 1
         * average_score : 4.25
         * evaluate_time : 13-11-2017
         * waybill_id : 155
         * speed_score : 4.5
         * complete_score : 3.5
         * manner_score : 4.5
         * satisfaction_score : 4
         * evaluate_content : 还行
         */

        private int id;
        /**
         * score and average_score are separate fields, and the sample gives them different values,
         * so one is not a copy of the other.
         */
        private double score;
        /**
         * Absent from the sample, and reached through getUsername and setUsername rather than
         * through accessors named after the field.
         */
        private String evaluate_user_name;
        private int evaluated_times;
        private double average_score;
        private String evaluate_time;
        /**
         * Links the rating to a waybill by its numeric id.
         */
        private int waybill_id;
        /**
         * The four part scores are doubles, allowing half points such as 4.5 in the sample.
         */
        private double speed_score;
        private double complete_score;
        private double manner_score;
        private double satisfaction_score;
        private String evaluate_content;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public String getUsername() {
            return evaluate_user_name;
        }

        public void setUsername(String evaluate_user_name) {
            this.evaluate_user_name = evaluate_user_name;
        }

        public int getEvaluated_times() {
            return evaluated_times;
        }

        public void setEvaluated_times(int evaluated_times) {
            this.evaluated_times = evaluated_times;
        }

        public double getAverage_score() {
            return average_score;
        }

        public void setAverage_score(double average_score) {
            this.average_score = average_score;
        }

        public String getEvaluate_time() {
            return evaluate_time;
        }

        public void setEvaluate_time(String evaluate_time) {
            this.evaluate_time = evaluate_time;
        }

        public int getWaybill_id() {
            return waybill_id;
        }

        public void setWaybill_id(int waybill_id) {
            this.waybill_id = waybill_id;
        }

        public double getSpeed_score() {
            return speed_score;
        }

        public void setSpeed_score(double speed_score) {
            this.speed_score = speed_score;
        }

        public double getComplete_score() {
            return complete_score;
        }

        public void setComplete_score(double complete_score) {
            this.complete_score = complete_score;
        }

        public double getManner_score() {
            return manner_score;
        }

        public void setManner_score(double manner_score) {
            this.manner_score = manner_score;
        }

        public double getSatisfaction_score() {
            return satisfaction_score;
        }

        public void setSatisfaction_score(double satisfaction_score) {
            this.satisfaction_score = satisfaction_score;
        }

        public String getEvaluate_content() {
            return evaluate_content;
        }

        public void setEvaluate_content(String evaluate_content) {
            this.evaluate_content = evaluate_content;
        }
    }
}
