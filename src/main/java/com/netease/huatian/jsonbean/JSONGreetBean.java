package com.netease.huatian.jsonbean;

import java.util.List;
import java.util.Map;

/**
 * The server's answer to a greeting: the text shown after it (title, subtitle with the bonus in
 * it), the prompts offered for the next one, and the award given for it.
 */
public class JSONGreetBean extends JSONBase {

    public String title;
    public String subtitle;
    public String bonus;
    public int greetType;
    public Map<String, String> awardTips;
    private List<String> prompts;

    public List<String> getPrompts() {
        return prompts;
    }
}
