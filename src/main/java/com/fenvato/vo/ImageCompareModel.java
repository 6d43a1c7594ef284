package com.fenvato.vo;

/**
 * Result of comparing a face photo with the ID card holder's photo, mapped by Gson: score is the
 * similarity from 0 to 1.
 */
public class ImageCompareModel {
    /**
     * This is 0 when the reply has no score.
     */
    public double score;
}
