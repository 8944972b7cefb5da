/*
 * Mutable holder for what one viewer step shows: a heading, body text, an optional presentable, an
 * optional sewable, and the start and stop seconds of the step's animation. The no-argument
 * constructor gives a blank step, while the full constructor takes every value at once. Setters
 * can change single fields afterwards.
 */
package com.eldarex.projectreader.DataModels;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.eldarex.projectreader.Project.Classes.Presentable;
import com.eldarex.projectreader.Project.Classes.Sewable;

public class StepGUIModel {
    private String headingText;
    /**
     * Typed as CharSequence so styled text such as a Spanned can be kept. setBodyText accepts only
     * a String, so a styled body can only arrive through the constructor.
     */
    private CharSequence bodyText;
    private Presentable stepPresentable;
    private Sewable stepSewable;

    /**
     * These are boxed Integers, so a setter can store null. Unboxing such a value from a getter
     * into an int would throw NullPointerException.
     */
    private Integer stepAnimationStartSecond;
    private Integer stepAnimationStopSecond;



    public StepGUIModel() {
        this.headingText = "";
        this.bodyText = "";
        this.stepPresentable = null;
        this.stepSewable = null;
        // Both animation bounds default to -1. Nothing in this class compares start with stop or
        // rejects negative values.
        this.stepAnimationStartSecond = -1;
        this.stepAnimationStopSecond = -1;
    }

    /**
     * Only this constructor carries non-null annotations; the setters below accept any value,
     * including null, without checks.
     */
    public StepGUIModel(@NonNull String headingText, @NonNull CharSequence bodyText, @Nullable Presentable stepPresentable, @Nullable Sewable stepSewable, @NonNull Integer stepAnimationStartSecond, @NonNull Integer stepAnimationStopSecond) {
        this.headingText = headingText;
        this.bodyText = bodyText;
        this.stepPresentable = stepPresentable;
        this.stepSewable = stepSewable;
        this.stepAnimationStartSecond = stepAnimationStartSecond;
        this.stepAnimationStopSecond = stepAnimationStopSecond;
    }

    public String getHeadingText() {
        return headingText;
    }

    public CharSequence getBodyText() {
        return bodyText;
    }

    @Nullable
    public Presentable getStepPresentable() {
        return stepPresentable;
    }

    @Nullable
    public Sewable getStepSewable() {
        return stepSewable;
    }

    public Integer getStepAnimationStartSecond() {
        return stepAnimationStartSecond;
    }

    public Integer getStepAnimationStopSecond() {
        return stepAnimationStopSecond;
    }

    public void setHeadingText(String headingText) {
        this.headingText = headingText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public void setStepPresentable(Presentable stepPresentable) {
        this.stepPresentable = stepPresentable;
    }

    public void setStepSewable(Sewable stepSewable) {
        this.stepSewable = stepSewable;
    }

    public void setStepAnimationStartSecond(Integer stepAnimationStartSecond) {
        this.stepAnimationStartSecond = stepAnimationStartSecond;
    }

    public void setStepAnimationStopSecond(Integer stepAnimationStopSecond) {
        this.stepAnimationStopSecond = stepAnimationStopSecond;
    }
}
