/*
 * Plain holder for one experiment: its id, its version id and its variables array, which
 * ExperimentResponse.toJson writes out. The setters store the given references unchanged.
 */
package com.netease.mobidroid.abtest;

public class Experiment {
    private String experimentId;
    private String versionId;
    private String[] variables;

    public String getExperimentId() {
        return experimentId;
    }

    public String[] getVariables() {
        return variables;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setExperimentId(String experimentId) {
        this.experimentId = experimentId;
    }

    public void setVariables(String[] variables) {
        this.variables = variables;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }
}
