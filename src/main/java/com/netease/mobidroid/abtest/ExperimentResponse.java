/*
 * Holds a set of experiments plus a variables map and serializes them with toJson. The result is a
 * JSON object with an experiments array and a variables object, each key present only when its
 * field is non-null; when both are null the output is {}.
 */
package com.netease.mobidroid.abtest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExperimentResponse {
    private Experiment[] experiments;
    private Map<String, Object> variables;

    public Experiment[] getExperiments() {
        return experiments;
    }

    public Map<String, Object> getVariables() {
        return variables;
    }

    public void setExperiments(Experiment[] experiments) {
        this.experiments = experiments;
    }

    public void setVariables(Map<String, Object> variables) {
        this.variables = variables;
    }

    public String toJson() {
        JSONObject root = new JSONObject();
        JSONArray exps = new JSONArray();
        JSONObject vars = new JSONObject();
        // Experiments and variables are in separate try blocks, so an error in one still lets the
        // other be written. An experiment with a null variables array is written with an empty
        // "variables" list.
        try {
            if (experiments != null) {
                // A null element throws here, and the catch below then omits the whole experiments
                // key, because root.put runs only after the loop.
                for (Experiment exp : experiments) {
                    JSONObject one = new JSONObject();
                    one.put("experimentId", exp.getExperimentId());
                    one.put("versionId", exp.getVersionId());
                    JSONArray vs = new JSONArray();
                    String[] vss = exp.getVariables();
                    if (vss != null) {
                        for (String v : vss) {
                            vs.put(v);
                        }
                    }
                    one.put("variables", vs);
                    exps.put(one);
                }
                // For one experiment with id e1, version v1 and no variables, this yields
                // experiments:[{experimentId:e1,versionId:v1,variables:[]}].
                root.put("experiments", exps);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (variables != null) {
                for (Map.Entry<String, Object> entry : variables.entrySet()) {
                    // Android's org.json rejects NaN or infinite numbers here; that omits the
                    // variables key but keeps experiments.
                    vars.put(entry.getKey(), entry.getValue());
                }
                root.put("variables", vars);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return root.toString();
    }
}
