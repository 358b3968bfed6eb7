/*
 * Pairs a numeric problem id with its display title. The id defaults to 0 and the title to null
 * until their setters run.
 */
package com.dortara.stb.model;

/**
 * A feedback problem the user can report.
 */
public class ProblemItem {
    private int problemId;
    private String problemTitle;

    public int getProblemId() {
        return problemId;
    }

    public void setProblemId(int problemId) {
        this.problemId = problemId;
    }

    public String getProblemTitle() {
        return problemTitle;
    }

    public void setProblemTitle(String problemTitle) {
        this.problemTitle = problemTitle;
    }
}
