/*
 * Holds one rating record with plain getters and setters, its field names matching the snake_case
 * keys shown in the sample in the class comment. Fields a source leaves out keep Java defaults: 0
 * for numbers and null for references.
 */
package com.fenvato.vo;

public class PingJiaAllitem {

    /**
     * id : 6
     * evaluate_user_name : null
     * evaluate_user_phone : null
     * average_score : 0
     * evaluate_time : 14-11-2017
     * speed_score : 1
     * complete_score : 1
     * manner_score : 1
     * satisfaction_score : 0
     * evaluate_content : 没什么
     */

    private int id;
    /**
     * These two fields do not appear in the sample above. The phone is held as a long, so any
     * leading zero in a number is not kept.
     */
    private String evaluate_user_bei_name;
    private long evaluate_user_bei_phone;
    /**
     * Typed as Object, matching the null values in the sample. Whatever is stored comes back
     * uncast, so callers check its type before use.
     */
    private Object evaluate_user_name;
    private Object evaluate_user_phone;
    /**
     * Scores are whole numbers here, unlike the fractional scores of PingJiaItem.RetDataBean.
     */
    private int average_score;
    /**
     * Kept as the text the source sends, in day-month-year form per the sample, and not parsed
     * into a date.
     */
    private String evaluate_time;
    private int speed_score;
    private int complete_score;
    private int manner_score;
    private int satisfaction_score;
    private String evaluate_content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEvaluate_user_bei_name() {
        return evaluate_user_bei_name;
    }

    public void setEvaluate_user_bei_name(String evaluate_user_bei_name) {
        this.evaluate_user_bei_name = evaluate_user_bei_name;
    }

    public long getEvaluate_user_bei_phone() {
        return evaluate_user_bei_phone;
    }

    public void setEvaluate_user_bei_phone(long evaluate_user_bei_phone) {
        this.evaluate_user_bei_phone = evaluate_user_bei_phone;
    }

    public Object getEvaluate_user_name() {
        return evaluate_user_name;
    }

    public void setEvaluate_user_name(Object evaluate_user_name) {
        this.evaluate_user_name = evaluate_user_name;
    }

    public Object getEvaluate_user_phone() {
        return evaluate_user_phone;
    }

    public void setEvaluate_user_phone(Object evaluate_user_phone) {
        this.evaluate_user_phone = evaluate_user_phone;
    }

    public int getAverage_score() {
        return average_score;
    }

    public void setAverage_score(int average_score) {
        this.average_score = average_score;
    }

    public String getEvaluate_time() {
        return evaluate_time;
    }

    public void setEvaluate_time(String evaluate_time) {
        this.evaluate_time = evaluate_time;
    }

    public int getSpeed_score() {
        return speed_score;
    }

    public void setSpeed_score(int speed_score) {
        this.speed_score = speed_score;
    }

    public int getComplete_score() {
        return complete_score;
    }

    public void setComplete_score(int complete_score) {
        this.complete_score = complete_score;
    }

    public int getManner_score() {
        return manner_score;
    }

    public void setManner_score(int manner_score) {
        this.manner_score = manner_score;
    }

    public int getSatisfaction_score() {
        return satisfaction_score;
    }

    public void setSatisfaction_score(int satisfaction_score) {
        this.satisfaction_score = satisfaction_score;
    }

    public String getEvaluate_content() {
        return evaluate_content;
    }

    public void setEvaluate_content(String evaluate_content) {
        this.evaluate_content = evaluate_content;
    }
}
