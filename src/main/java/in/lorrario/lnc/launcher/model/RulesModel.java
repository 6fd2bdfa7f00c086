/*
 * One named boolean rule of an app. It is Serializable so it travels inside ApplicationDetail, and
 * its value defaults to false while its name stays null until set.
 */
package in.lorrario.lnc.launcher.model;

import java.io.Serializable;

public class RulesModel implements Serializable {

    private String ruleName;
    private boolean ruleValue;

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public boolean isRuleValue() {
        return ruleValue;
    }

    public void setRuleValue(boolean ruleValue) {
        this.ruleValue = ruleValue;
    }
}
