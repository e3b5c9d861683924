/*
 * Holds one semantic match: a domain, an intent, a score and a payload object of any type; domain
 * and score can be set but not read back here.
 */
package com.jieli.jlAI.bean;

/**
 * 语义领域结果
 */
public class DomainResult {
    private String domain;
    private String intent;
    private double score;
    private Object object;

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
